package com.pelnoren.chunk.controller.activity.mood.record.songs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.lyric.LyricSelectPartActivity;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.AbsOthersMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodDownLoadingHandler;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodMvDownManager;
import com.pelnoren.chunk.controller.activity.users.accompany.EditLocalAccompanyLyricActivity;
import com.pelnoren.chunk.controller.activity.users.cache.CacheClearActivity;
import com.pelnoren.chunk.controller.dialog.mood.DesignV100LoadingBox1Dialog;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.mood.mv.MvConfigResDataEntity;
import com.pelnoren.chunk.model.mood.record.VideoSameStyleEntity;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsAccompanyBaseEntity;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordAccompanyInformationParams;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordLyricParams;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoFilterEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectResourceEntity;
import com.pelnoren.chunk.model.mood.record.video.VideoFaceBeautyParamMemoryCache;
import com.pelnoren.party.R;
import com.mc.videokit.kit.widget.MCVideoView;

import java.io.File;
import java.util.List;

/**
 * Presenter for recording a mood over a song; gates every user action on state bits checked
 * through hasFlag, and owns the MV resource check, the loading dialog and the video record
 * module's lifetime.
 */
final class SongsMoodRecordPresenter extends SongsMoodRecordContract.IPresenter {

    private final MoodResourcesFileGenerator mMoodResourcesFileGenerator;

    private VideoFaceBeautyParamMemoryCache mFaceBeautyParamsCache;
    private Subscription mFilterChangedSubscription;
    private Subscription mFaceBeautySwitchSubscription;

    private VideoSameStyleEntity mVideoSameStyle;
    private DesignV100LoadingBox1Dialog loadingBox1Dialog;
    private long currentVideoInitialTimestamp;
    private MoodRecordVideoConsole recordVideoConsole;

    @Override
    public void skip() {
        // Skipping is ignored in state 32; recording is stopped only while state 16 is set.
        if (hasFlag(32)) {
            return;
        }
        if (hasFlag(16)) {
            mModel.recordStop(10, false);
        }
    }


    @Override
    public void openLyricImport() {
        // hasFlag(7) is given one combined value; how the bits inside it are tested is left to
        // hasFlag.
        if (hasFlag(7) && !hasFlag(32)) {
            SongsMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
            // Opens the lyric editor only when a song is attached; the result comes back under
            // request code 2.
            if (accompanyParams != null && accompanyParams.music != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("accompany_operate", AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC.ordinal());
                bundle.putString("song_name", accompanyParams.music.getName());
                bundle.putInt("song_id", accompanyParams.music.getId());
                bundle.putString("lyric_path", accompanyParams.lyricPath);
                mView.onReceivedOpenActivityForResultInstructions(EditLocalAccompanyLyricActivity.class, bundle, 2, false);
            }
        }
    }

    @Override
    public void selectLyricPart() {
        SongsMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
        SongsAccompanyBaseEntity accompanyParams = mModel.provideBaseParams();
        if (accompanyParams == null || lyricParams == null) {
            return;
        }
        NewLyricInfo lyric = lyricParams.lyric;
        if (lyric == null) return;
        List<NewLrcSentence> lyricSens = lyric.getSentences();
        if (lyricSens != null && lyricSens.size() > 0) {
            // Span from the first sentence's start to the last sentence's end; e.g. sentences from
            // 1200 ms to 5900 ms give 4700 ms, which is under 5000, so no part selection is
            // offered.
            long duration = lyricSens.get(lyricSens.size() - 1).getEndTime() - lyricSens.get(0).getStartTime();
            if (duration >= 5000) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("entity", lyric);
                bundle.putInt("start_index", lyricParams.getSelectPartStartIndex());
                bundle.putInt("end_index", lyricParams.getSelectPartEndIndex());
                bundle.putParcelable("mood_accompany", accompanyParams);

                mView.onReceivedOpenActivityForResultInstructions(LyricSelectPartActivity.class, bundle, 3, false);
            }
        }
    }

    @Override
    public void changedCollectStatus() {
        SongsMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
        if (accompanyParams != null) {
            // accompany is read without a null check, so it must be set whenever the params exist.
            int beatId = accompanyParams.accompany.getBeatId();
            // A collect request is sent only when the status is 1; otherwise the view is told the
            // accompaniment is already collected.
            if (mModel.provideCollectStatus() == 1) {
                mModel.requestCollectAccompany(mView.onProvideViewInstance(), beatId);
            } else {
                mView.onReceivedToastNotify(R.string.room_collected_hint);
            }
        }
    }

    @Override
    public void openVideoRecord(boolean tryUseFaceTrack) {
        // No video mode changes while any of states 8, 16 or 32 is set.
        if (hasFlag(8) || hasFlag(16) || hasFlag(32)) {
            return;
        }
        checkMvConfig(tryUseFaceTrack);
    }

    private void createLoadingDialog(final boolean tryUseFaceTrack) {
        FragmentActivity activity = mView.onProvideViewInstance();
        // Never shows a dialog over a finishing activity; the dialog and its callbacks then stay
        // unset.
        if (activity.isFinishing()) {
            return;
        }
        if (loadingBox1Dialog == null) {
            loadingBox1Dialog = new DesignV100LoadingBox1Dialog();
            loadingBox1Dialog.setDependentActivity(activity);
            loadingBox1Dialog.setProgressIsReal(false);
            loadingBox1Dialog.setCallBack(new DesignV100LoadingBox1Dialog.OnLoadingCallBack() {
                @Override
                public void onCloseClick(DesignV100LoadingBox1Dialog dialog) {
                    dialog.dismiss();
                    // Clearing the field lets the next check build a fresh dialog bound to the
                    // current activity.
                    loadingBox1Dialog = null;
                }

                @Override
                public void onRetryClick() {
                    // Retry reruns the whole check with the face-track choice this dialog was
                    // created for.
                    checkMvConfig(tryUseFaceTrack);
                }
            });
        }
        // onCheckFailed may call this while the dialog is already up; showing it again is skipped.
        if (!loadingBox1Dialog.isShowing()) {
            DialogHint.make(loadingBox1Dialog).show();
        }
    }

    private void setDialogProgress(float value) {
        if (loadingBox1Dialog != null) {
            loadingBox1Dialog.setProgress(value);
        }
    }

    private void addDialogProgress(float value) {
        if (loadingBox1Dialog != null) {
            loadingBox1Dialog.addProgress(value);
        }
    }

    private void dismissLoadingDialog(boolean isDownload) {
        if (loadingBox1Dialog != null) {
            // Completing the progress bar before dismissing only when the resource was actually
            // downloaded.
            if (isDownload) loadingBox1Dialog.addProgress(100);
            loadingBox1Dialog.dismiss();
        }
    }

    private void showLoadingFail() {
        if (loadingBox1Dialog != null) {
            loadingBox1Dialog.showFailStyle();
        }
    }


    private MoodDownLoadingHandler loadingHandler;

    private void createLoadingHandler() {
        if (loadingHandler == null) {
            loadingHandler = new MoodDownLoadingHandler() {
                @Override
                public void handleMessage(Message msg) {
                    Object obj = msg.obj;
                    switch (msg.what) {
                        case 1://mv加载进度
                            if (obj instanceof Float) addDialogProgress((float) obj);
                            break;
                        case 2://mv加载成功
                            if (obj instanceof Bundle) {
                                boolean useFaceTrack = ((Bundle) obj).getBoolean("key_1");
                                String path = ((Bundle) obj).getString("key_2");
                                if (!TextUtils.isEmpty(path)) {
                                    dismissLoadingDialog(true);
                                    requestCameraPermission(useFaceTrack, new File(path));
                                    // The handler and the download callback are dropped only after
                                    // a successful load, so progress and failure messages keep
                                    // reaching the dialog across retries until then.
                                    clearLoadingHandler();
                                    downloadCallBack = null;
                                } else {
                                    showLoadingFail();
                                }
                            }
                            break;
                        case 3://mv加载失败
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

    private void showDiskFullHint() {
        FragmentActivity activity = mView.onProvideViewInstance();
        // The cache-clear screen opens from a non-cancelable dialog whose cancel action does
        // nothing.
        if (activity == null || activity.isFinishing()) return;
        DialogHint.make(DialogConfig.Type.UnCancelable, 4, activity, activity.getString(R.string.mv_disk_size_full_hint),
                R.string.singer_duel_download_resource_no_storage_space_clear,
                () -> {
                    Intent intent = new Intent(activity, CacheClearActivity.class);
                    intent.putExtra("is", "1");
                    ((SongsMoodRecordContract.IView) mView).onReceivedOpenActivityInstructions(intent, false);
                },
                R.string.cancel, () -> {

                });
    }

    private MoodMvDownManager.OnDownloadCallBack downloadCallBack;

    private void checkMvConfig(final boolean tryUseFaceTrack) {
        AbsOthersMoodRecordContract.IModel.MvConfigCheckCallback checkCallback = new AbsOthersMoodRecordContract.IModel.MvConfigCheckCallback() {
            @Override
            public void onCheckStart(float progress) {
                //开始检查配置
                createLoadingDialog(tryUseFaceTrack);
                createLoadingHandler();
                setDialogProgress(progress);
            }

            @Override
            public void onDiskSizeFullHint() {
                showDiskFullHint();
            }

            @Override
            public void onCheckSucceed(MvConfigResDataEntity dataEntity) {
                // Passing true also fills the progress bar to 100 before dismissing.
                dismissLoadingDialog(true);
                requestCameraPermission(tryUseFaceTrack, dataEntity.getLocalFile());
            }

            @Override
            public void onCheckFailed() {
                // The dialog is created here too, since a failure can be reported before
                // onCheckStart ever showed it.
                createLoadingDialog(tryUseFaceTrack);
                showLoadingFail();
            }
        };
        // The download callback is built once and kept across retries, so it captures the
        // tryUseFaceTrack of the first call; later retries with a different value still report the
        // first one.
        if (downloadCallBack == null) {
            downloadCallBack = new MoodMvDownManager.OnDownloadCallBack() {
                @Override
                public void onSuccess(File zipFile) {
                    // Success may arrive after the handler was cleared, so a handler is recreated
                    // to deliver the result on its thread.
                    if (loadingHandler == null) {
                        createLoadingHandler();
                    }
                    // Progress and failure below are dropped when no handler exists, unlike
                    // success.
                    if (loadingHandler != null) {
                        loadingHandler.sendLoadingSucceedMsg(tryUseFaceTrack, zipFile.getAbsolutePath());
                    }
                }

                @Override
                public void onProgress(float percent) {
                    if (loadingHandler != null) {
                        loadingHandler.sendLoadingProgressMsg(percent);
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
        mModel.checkMvRes(mView.onProvideViewInstance(), mMoodResourcesFileGenerator.generateMoodVoiceConfigResourceFile(), checkCallback, downloadCallBack);
    }

    private void requestCameraPermission(boolean tryUseFaceTrack, File localFile) {
        requestCameraPermission(new MVPFrameContract.PermissionRequestCallback() {
            @Override
            public void onRequestPermissionResult(int requestType, String permissionNames, int resultType) {
                // Only result type 1 starts recording; any other result shows the denied hint.
                if (resultType == 1) {
                    ((SongsMoodRecordContract.IView) mView).onReceivedDisplayLoadingInstructions();
                    Runnable startRecordRunnable = () -> {
                        currentVideoInitialTimestamp = System.currentTimeMillis();
                        FragmentActivity activity = ((SongsMoodRecordContract.IView) mView).onProvideViewInstance();
                        // 720 by 900 is the requested video size; the timestamp identifies this
                        // initialisation so bindVideoView can reject views from an earlier one.
                        mModel.initVideoRecordModule(activity, currentVideoInitialTimestamp, 720, 900, hasFlag(16384), tryUseFaceTrack, localFile);
                    };

                    VideoSameStyleEntity videoSameStyleEntity = mVideoSameStyle;
                    // Same-style recordings first fetch their preset effect, but recording starts
                    // whether that download succeeds or fails.
                    if (videoSameStyleEntity != null) {
                        mModel.requestDownloadSameStylePreassemblingEffect(((SongsMoodRecordContract.IView) mView).onProvideViewInstance(), mMoodResourcesFileGenerator, videoSameStyleEntity, new AbsOthersMoodRecordContract.IModel.SameStylePreassemblingEffectDownloadCallback() {
                            @Override
                            public void onDownloadSucceed(VideoSameStyleEntity videoSameStyleEntity) {
                                startRecordRunnable.run();
                            }

                            @Override
                            public void onDownloadFailed(VideoSameStyleEntity videoSameStyleEntity) {
                                startRecordRunnable.run();
                            }
                        });
                    } else {
                        startRecordRunnable.run();
                    }
                } else {
                    showCameraPermissionDeniedHint();
                }
            }
        });
    }

    @Override
    public void closeVideoRecord() {
        if (hasFlag(8) || hasFlag(16) || hasFlag(32)) {
            return;
        }
        // Beauty values and the preset effect are copied into the memory cache before the console
        // is dropped, so they can be restored when video is reopened.
        if (recordVideoConsole != null && mFaceBeautyParamsCache != null) {
            MoodRecordVideoConsole.EffectModule module = recordVideoConsole.effect();
            mFaceBeautyParamsCache.chin = module.chin().current();
            mFaceBeautyParamsCache.eyeEnlarge = module.eyeEnlarge().current();
            mFaceBeautyParamsCache.faceLift = module.faceLift().current();
            mFaceBeautyParamsCache.whiten = module.whiten().current();
            mFaceBeautyParamsCache.skinBuffing = module.skinBuffing().current();
            mFaceBeautyParamsCache.preassemblingEffect = module.provideUsingPreassemblingEffect();
        }
        recordVideoConsole = null;
        // Each field is nulled before unsubscribing, so nothing that runs during unsubscribe finds
        // the old subscription still stored.
        Subscription filterChangedSubscription = mFilterChangedSubscription;
        mFilterChangedSubscription = null;
        if (filterChangedSubscription != null) {
            filterChangedSubscription.unsubscribe();
        }
        Subscription faceBeautySwitchSubscription = mFaceBeautySwitchSubscription;
        mFaceBeautySwitchSubscription = null;
        if (faceBeautySwitchSubscription != null) {
            faceBeautySwitchSubscription.unsubscribe();
        }
        mModel.releaseVideoRecordModule();
        // Clears more state bits than pause, which clears only 4096, and switches the view back to
        // audio mode; pause leaves the screen in video mode.
        removeFlag(12288);
        currentVideoInitialTimestamp = 0L;
        mView.onReceivedChange2AudioMode();
    }

    private void pauseVideoRecord() {
        if (recordVideoConsole != null && mFaceBeautyParamsCache != null) {
            MoodRecordVideoConsole.EffectModule module = recordVideoConsole.effect();
            mFaceBeautyParamsCache.chin = module.chin().current();
            mFaceBeautyParamsCache.eyeEnlarge = module.eyeEnlarge().current();
            mFaceBeautyParamsCache.faceLift = module.faceLift().current();
            mFaceBeautyParamsCache.whiten = module.whiten().current();
            mFaceBeautyParamsCache.skinBuffing = module.skinBuffing().current();
            mFaceBeautyParamsCache.preassemblingEffect = module.provideUsingPreassemblingEffect();
        }
        recordVideoConsole = null;
        Subscription filterChangedSubscription = mFilterChangedSubscription;
        mFilterChangedSubscription = null;
        if (filterChangedSubscription != null) {
            filterChangedSubscription.unsubscribe();
        }
        Subscription faceBeautySwitchSubscription = mFaceBeautySwitchSubscription;
        mFaceBeautySwitchSubscription = null;
        if (faceBeautySwitchSubscription != null) {
            faceBeautySwitchSubscription.unsubscribe();
        }
        mModel.releaseVideoRecordModule();
        removeFlag(4096);
        currentVideoInitialTimestamp = 0L;
    }

    @Override
    public void bindVideoView(MCVideoView mcVideoView, long timestamp) {
        if (hasFlag(8) || hasFlag(16) || hasFlag(32))
            return;
        // A late bind for an older initialisation carries a stale timestamp and is ignored, since
        // each start of the record module stamps currentVideoInitialTimestamp afresh and close and
        // pause reset it to 0.
        if (timestamp == currentVideoInitialTimestamp) { //只绑定属于当前视频模块初始化的视图
            mModel.bindVideoView(mcVideoView);
        }
    }

    @Override
    public void switchCamera() {
        // && binds tighter than ||: blocked in state 8 or 32, in state 16 unless 262144 is also
        // set, or whenever 4096 is not set.
        if (hasFlag(8) ||
                hasFlag(16) && !hasFlag(262144)
                || hasFlag(32)
                || !hasFlag(4096)) return;
        MoodRecordVideoConsole console = recordVideoConsole;
        // The loading indicator is shown only when a switch will actually happen.
        if (console != null && console.camera().canSwitchCamera()) {
            mView.onReceivedDisplayLoadingInstructions();
            console.camera().switchCamera();
        }
    }

    @Override
    public void nextFilter() {
        if (hasFlag(8) ||
                hasFlag(16) && !hasFlag(262144)
                || hasFlag(32)
                || !hasFlag(4096)) return;
        MoodRecordVideoConsole console = recordVideoConsole;
        if (console == null) return;

        MoodRecordVideoConsole.EffectModule effectModule = console.effect();
        MoodVideoFilterEntity[] filterEntities = effectModule.provideSupportFilters();
        MoodVideoFilterEntity current = effectModule.provideUsingFilter();
        if (current == null || filterEntities == null || filterEntities.length <= 0) return;

        int index = -1;
        for (int i = 0; i < filterEntities.length; i++) {
            MoodVideoFilterEntity entity = filterEntities[i];
            // Matched by reference, not equals, so an equal but distinct filter instance counts as
            // not found and leads to the wrap-around branch.
            if (entity == current) {
                index = i;
                break;
            }
        }
        MoodVideoFilterEntity target;
        // Wraps to the first filter when the current one is last or is not found in the supported
        // list by identity; e.g. with 4 filters, index 3 gives 0 and index 1 gives 2.
        if (index < 0 || index > filterEntities.length - 2) {
            target = filterEntities[0];
        } else {
            target = filterEntities[index + 1];
        }
        if (target != null) {
            effectModule.changeFilter(target);
        }
    }

    @Override
    public void preFilter() {
        if (hasFlag(8) ||
                hasFlag(16) && !hasFlag(262144)
                || hasFlag(32)
                || !hasFlag(4096)) return;
        MoodRecordVideoConsole console = recordVideoConsole;
        if (console == null) return;

        MoodRecordVideoConsole.EffectModule effectModule = console.effect();
        MoodVideoFilterEntity[] filterEntities = effectModule.provideSupportFilters();
        MoodVideoFilterEntity current = effectModule.provideUsingFilter();
        if (current == null || filterEntities == null || filterEntities.length <= 0) return;

        int index = -1;
        for (int i = 0; i < filterEntities.length; i++) {
            MoodVideoFilterEntity entity = filterEntities[i];
            if (entity == current) {
                index = i;
                break;
            }
        }
        MoodVideoFilterEntity target;
        // Wraps backwards: index 0, or a current filter not found (index -1), both land on the
        // last filter.
        if (index > 0) {
            target = filterEntities[index - 1];
        } else {
            target = filterEntities[filterEntities.length - 1];
        }
        if (target != null) {
            effectModule.changeFilter(target);
        }
    }

    @Override
    public void openVideoFilterControl() {
        if (hasFlag(8) ||
                hasFlag(16) && !hasFlag(262144)
                || hasFlag(32)
                || !hasFlag(4096)) return;
        MoodRecordVideoConsole console = recordVideoConsole;
        if (console == null) return;
        // Flag 32768 and the recording state 16 are passed on so the panel can adapt to them.
        mView.onReceivedOpenVideoFilterControl(console, hasFlag(32768), hasFlag(16));
    }

    @Override
    public void openFaceStickerControl() {
        if (hasFlag(8) ||
                hasFlag(16) && !hasFlag(262144)
                || hasFlag(32)
                || !hasFlag(4096)) return;
        MoodRecordVideoConsole console = recordVideoConsole;
        if (console == null) return;

        SongsMoodRecordDataTransform.DataTransformHolder dataTransformHolder = mModel.provideInitialData();
        int id = 0;
        MoodVideoPreassemblingEffectResourceEntity effectResourceEntity = null;
        if (dataTransformHolder != null && dataTransformHolder.videoSameStyle != null) {
            // Without same-style data the sticker panel opens with id 0 and no preset effect.
            id = dataTransformHolder.videoSameStyle.preassemblingEffectIdOrFaceStickerId;
            effectResourceEntity = dataTransformHolder.videoSameStyle.preassemblingEffect;
        }

        mView.onReceivedOpenFaceStickerControl(console, hasFlag(16), id, effectResourceEntity);
    }

    @Override
    public void openVideoBeautyFaceControl() {
        if (hasFlag(8) ||
                hasFlag(16) && !hasFlag(262144)
                || hasFlag(32)
                || !hasFlag(4096)) return;
        MoodRecordVideoConsole console = recordVideoConsole;
        if (console == null) return;
        mView.onReceivedOpenVideoFaceBeautyControl(console, hasFlag(32768), hasFlag(16));
    }

}
