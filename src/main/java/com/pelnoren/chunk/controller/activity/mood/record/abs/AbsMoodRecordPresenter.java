/*
 * Base presenter for the audio and video record screens, driving setup, a pre-recording condition
 * check and teardown across the view lifecycle. Two independent events must both happen before the
 * screen proceeds: the asynchronous condition check started in onIViewReceivedIntent (or recheck)
 * and onIViewCreated. Whichever arrives second calls processWhileConditionCheckedAndViewCreated,
 * coordinated only through bits in mFlags. On success it requests audio focus and hands over to
 * the subclass; on failure it shows an optional uncancelable hint and finishes the screen. Headset
 * monitoring, permission dialogs, audio focus and the score-area log are held here for subclasses,
 * and onIViewDestroyed releases what setup acquired.
 */
package com.pelnoren.chunk.controller.activity.mood.record.abs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.analysis.FacebookEventLogger;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.tools.audio.AudioFocusComponent;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodFacebookLogManager;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackManager;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.model.accompany.statistics.AccompanyStatisticsModule;
import com.pelnoren.party.R;

import java.util.Map;

/**
 * @describe 录制点唱(视频/音频) 界面的Presenter层基类
 */
public abstract class AbsMoodRecordPresenter<V extends AbsMoodRecordContract.IView, M extends AbsMoodRecordContract
        .IModel> extends AbsMoodRecordContract.IPresenter<V, M> {

    /**
     * Value built by getHeadsetStatus for the view: whether to show the headset hint, plus
     * drawable and string resource ids for it.
     */
    public static class HeadsetStatusEntity {
        public final boolean needShow;
        public final int drawableRes;
        public final int stringRes;

        public HeadsetStatusEntity(boolean needShow, int drawableRes, int stringRes) {
            this.needShow = needShow;
            this.drawableRes = drawableRes;
            this.stringRes = stringRes;
        }
    }

    /**
     * Request codes echoed back through PermissionRequestCallback so one callback can tell the
     * audio request from the camera request; the result passed with them is 1 when granted and 2
     * in every other case.
     */
    private final int PERMISSION_REQUEST_CODE_AUDIO_RECORD = 0x6F;
    private final int PERMISSION_REQUEST_CODE_CAMERA = 0x70;

    /**
     * Bit set holding screen state; each FLAG_ constant below is a distinct single bit, so several
     * can be set or cleared in one call, e.g. FLAG_CONDITION_CHECK_SUCCEED |
     * FLAG_HAS_DONE_CONDITION_CHECK is 0x03.
     */
    private int mFlags;
    private final int FLAG_HAS_DONE_CONDITION_CHECK = 0x01;
    private final int FLAG_CONDITION_CHECK_SUCCEED = 0x02;
    private final int FLAG_VIEW_CREATED = 0x04;
    private final int FLAG_IGNORE_PRIVATE_MOOD_PUBLISH = 0x08;
    private final int FLAG_FROM_SCRIPT_SELECT = 0x10;
    private final int FLAG_HAS_AUDIO_FOCUS = 0x20;

    /**
     * Last score-area event chosen by the setScoreArea methods; only its final value is logged,
     * once, in onIViewDestroyed, and null means nothing is logged.
     */
    private FacebookEventLogger.EventEnum mScoreAreaLog = null;

    /**
     * Stays null until the first onIViewStarted; both permission request methods test it to decide
     * whether a dialog can be shown at all.
     */
    private PermissionNoticeUtils mPermissionNoticeUtils = null;

    @Override
    protected final void onIViewReceivedIntent(Intent intent, boolean fromUserHabit, Bundle savedInstanceState) {
        //初始化 FaceBook 参数
        MoodFacebookLogManager.createStartWithRecordInstance();

        // The subclass hook runs before the flags and the check below, so anything it prepares is
        // in place when doAccompanyLibraryCheck and provideRelatedAccompany are read at the end of
        // this method.
        onIViewReceivedIntentBeforeSuper(intent, fromUserHabit, savedInstanceState);
        // The interceptors added here are removed again in onIViewDestroyed, so the two calls must
        // stay paired.
        ImmersiveHint.addInterceptor();
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null) {
            appStatusConfig.addInterceptor();
        }
        // Any nonzero value turns a flag on, and a missing extra reads as 0 and leaves it off;
        // e.g. "is" = 1 makes ignorePrivateMoodPublish return true.
        if (intent != null) {
            if (intent.getIntExtra("is", 0) != 0) {
                addFlag(FLAG_IGNORE_PRIVATE_MOOD_PUBLISH);
            }
            if (intent.getIntExtra("mood_from_script_select", 0) != 0) {
                addFlag(FLAG_FROM_SCRIPT_SELECT);
            }
        }

        // The checker reports on the UI thread through mConditionCheckCallback, which can happen
        // before or after onIViewCreated, hence the flag handshake.
        MoodRecordConditionChecker conditionChecker = new MoodRecordConditionChecker();
        conditionChecker.check(doAccompanyLibraryCheck(), mModel.provideRelatedAccompany(), mConditionCheckCallback);
    }

    /**
     * 这个方法只会优先于{@link #onIViewReceivedIntent(Intent, boolean, Bundle)}前执行，而在其回调之前则不一定。
     * <p>
     * 如有有数据需要在{@link #onIViewReceivedIntent(Intent, boolean, Bundle)}方法中使用的，可以在此处理。
     *
     * @param intent             需要处理的 Intent 对象。
     * @param fromUserHabit      进入 Activity 的动作是否符合用户习惯。
     * @param savedInstanceState 配器重建时保留的数据。
     */
    protected abstract void onIViewReceivedIntentBeforeSuper(Intent intent, boolean fromUserHabit, Bundle savedInstanceState);

    /**
     * Marks the view as created; if the check already finished, the result is handled now,
     * otherwise the check callback handles it when it arrives because it sees FLAG_VIEW_CREATED.
     */
    @Override
    protected final void onIViewCreated() {
        addFlag(FLAG_VIEW_CREATED);
        if (hasFlag(FLAG_HAS_DONE_CONDITION_CHECK)) {
            processWhileConditionCheckedAndViewCreated();
        }
        RecordFeedbackManager.INSTANCE.clearSaveParameter();
    }

    @Override
    protected void onIViewStarted() {
        // The permission launcher is created on the first start only.
        // Permission requests made before the first start take the "denied" path below.
        if (mPermissionNoticeUtils == null) registerForActivityResult();
        super.onIViewStarted();
    }

    /**
     * Registers a multiple-permission request on the hosting activity, which must be a
     * FragmentActivity for the cast to succeed, and wraps the launcher in PermissionNoticeUtils.
     */
    private void registerForActivityResult() {
        ActivityResultLauncher<String[]> mPermissionLauncher = ((FragmentActivity) mView.onProvideViewInstance()).registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> grants) {
                // Grant results are published through EventProxy keyed by the
                // PermissionNoticeUtils hash code; the field is assigned just below, and a request
                // can only be launched through it, so it is set before any result arrives.
                EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), grants);
            }
        });
        mPermissionNoticeUtils = new PermissionNoticeUtils(mPermissionLauncher);
    }

    /**
     * Teardown mirrors setup: interceptors, the headset receiver, audio focus, pending model tasks
     * and the Facebook log instance acquired earlier are all released here.
     */
    @Override
    protected void onIViewDestroyed() {

        ImmersiveHint.removeInterceptor();
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null) {
            appStatusConfig.removeInterceptor();
        }

        // Unregistered unconditionally, which is why registerHeadsetStatus callers never
        // unregister themselves.
        mHeadsetStatusBroadcastReceiver.unregister();

        // Focus exists only if the condition check succeeded, so the component may be null; the
        // field is cleared before abandon is called.
        AudioFocusComponent afc = mAudioFocusComponent;
        mAudioFocusComponent = null;
        if (afc != null) afc.abandon();

        mView.onReceivedDismissLowVolumeHintInstructions(false);

        mModel.requestCancelAllDelayTasks();

        //释放 FaceBook 参数
        MoodFacebookLogManager.releaseInstance();
        // Only the final score-area state is logged; e.g. expanding then shrinking on a video
        // record logs VIDEO_SCORE_FOLD only, and setScoreAreaNone suppresses logging.
        if (mScoreAreaLog != null) {
            new FacebookEventLogger(mView.onProvideViewInstance()).log(mScoreAreaLog);
        }
    }

    /**
     * Runs once both the check and view creation are done; the success branch relies on
     * FLAG_CONDITION_CHECK_SUCCEED, which the failure path never sets.
     */
    private void processWhileConditionCheckedAndViewCreated() {
        if (hasFlag(FLAG_CONDITION_CHECK_SUCCEED)) {
            // The listener keeps FLAG_HAS_AUDIO_FOCUS in step with focus changes, so hasAudioFocus
            // reflects the request made here.
            mAudioFocusComponent = AudioFocusComponent.create(mView.onProvideViewInstance(), mAudioFocusListener);
            mAudioFocusComponent.request();
            onIViewCreatedAndConditionCheckSucceed();
        } else {
            // The hint is set by the failure callback for the disc-space and in-room cases; the
            // accompaniment-library case sets none, so on a first check it finishes without a
            // dialog.
            if (mConditionCheckFailedHint != null && mConditionCheckFailedHint.length() > 0) {
                // Confirming the uncancelable dialog finishes the screen, so a failed check always
                // ends in onReceivedFinishInstructions.
                mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 300, mConditionCheckFailedHint,
                        R.string.confirm, () -> mView.onReceivedFinishInstructions());
            } else {
                mView.onReceivedFinishInstructions();
            }
        }
    }

    /**
     * 当条件检查完成，并且界面已经创建时的回调
     */
    protected abstract void onIViewCreatedAndConditionCheckSucceed();


    /**
     * 重新开始条件检查（如聊天室磁盘空间不足等导致的检查失败）<br>
     */
    @Override
    public final void recheck() {
        // Ignored while a check is still running, so two checks never run at once.
        if (!hasFlag(FLAG_HAS_DONE_CONDITION_CHECK)) return;

        // Both check bits are cleared but FLAG_VIEW_CREATED stays set, so the new result is
        // handled as soon as the callback arrives.
        removeFlag(FLAG_CONDITION_CHECK_SUCCEED | FLAG_HAS_DONE_CONDITION_CHECK);
        mView.onResetToInitialStatus();
        MoodRecordConditionChecker conditionChecker = new MoodRecordConditionChecker();
        conditionChecker.check(doAccompanyLibraryCheck(), mModel.provideRelatedAccompany(), mConditionCheckCallback);
    }

    /**
     * 条件检查时是否需要检查伴奏库
     */
    protected abstract boolean doAccompanyLibraryCheck();

    /* ==================================================================================================== */
    /* ==================================================================================================== */

    /**
     * 设置点唱得分区域没有展开（默认显示状态）
     */
    @Override
    public final void setScoreAreaNone() {
        mScoreAreaLog = null;
    }

    /**
     * 设置点唱得分区域展开状态
     *
     * @param isVideoRecord 是否是视频录制
     */
    @Override
    public final void setScoreAreaExpand(boolean isVideoRecord) {
        // Video and audio records use separate events; e.g. setScoreAreaExpand(false) stores
        // AUDIO_SCORE_UNFOLD.
        mScoreAreaLog = isVideoRecord ? FacebookEventLogger.EventEnum.VIDEO_SCORE_UNFOLD : FacebookEventLogger.EventEnum.AUDIO_SCORE_UNFOLD;
    }

    /**
     * 设置点唱得分区域收缩状态
     *
     * @param isVideoRecord 是否是视频录制
     */
    @Override
    public final void setScoreAreaShrink(boolean isVideoRecord) {
        mScoreAreaLog = isVideoRecord ? FacebookEventLogger.EventEnum.VIDEO_SCORE_FOLD : FacebookEventLogger.EventEnum.AUDIO_SCORE_FOLD;
    }

    /**
     * Cancelable notice with a confirm button and no action, choosing the video or audio wording
     * from the flag.
     */
    protected final void showExceptRecordStopDialog(boolean isVideoRecord) {
        mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200,
                isVideoRecord ? R.string.mood_video_record_unexpected_stop_hint : R.string.mood_audio_record_unexpected_stop_hint,
                R.string.confirm, null);
    }

    /* ==================================================================================================== */
    /* ======== 以下代码块用于提供录音权限、耳机、蓝牙等检查 ====================================================== */

    /**
     * 耳机，蓝牙 状态辅助类。
     */
    private final HeadsetStatusBroadcastReceiver mHeadsetStatusBroadcastReceiver = new HeadsetStatusBroadcastReceiver(new
                                                                                                                             HeadsetStatusBroadcastReceiver.HeadsetStatusListener() {
        // The final extraFlag argument is dropped; the other eight are forwarded in the same order
        // to the abstract hook.
        @Override
        public void onHeadsetConnectStatusChanged(boolean wiredHeadsetUsing, boolean defaultWiredHeadsetUsing,
                                                  boolean bluetoothHeadsetUsing, boolean wiredHeadsetPlugged,
                                                  boolean bluetoothHeadsetPlugged, boolean loudspeakerUsing,
                                                  boolean microphoneUsing, boolean callInProgress,
                                                  boolean extraFlag) {
            AbsMoodRecordPresenter.this.onHeadsetConnectStatusChanged(wiredHeadsetUsing, defaultWiredHeadsetUsing,
                    bluetoothHeadsetUsing, wiredHeadsetPlugged, bluetoothHeadsetPlugged, loudspeakerUsing,
                    microphoneUsing, callInProgress);
        }
    });

    /**
     * 当耳机和蓝牙状态发生变化时的回调
     *
     * @param wiredHeadsetUsing         是否正在使用有线耳机
     * @param defaultWiredHeadsetUsing  是否正在使用默认有线耳机
     * @param bluetoothHeadsetUsing     是否正在使用蓝牙耳机
     * @param wiredHeadsetPlugged       有线耳机是否已插入
     * @param bluetoothHeadsetPlugged   蓝牙耳机是否已插入
     * @param loudspeakerUsing          是否正在使用扬声器
     * @param microphoneUsing           是否正在使用麦克风
     * @param callInProgress            当前是否有电话在电话在通话中
     */
    protected abstract void onHeadsetConnectStatusChanged(boolean wiredHeadsetUsing, boolean defaultWiredHeadsetUsing,
                                                          boolean bluetoothHeadsetUsing, boolean wiredHeadsetPlugged,
                                                          boolean bluetoothHeadsetPlugged, boolean loudspeakerUsing,
                                                          boolean microphoneUsing, boolean callInProgress);

    /**
     * 注册监听音频设备切换广播。
     * <p>
     * 注意：如果注册了，则不需要再手动反注册。<br>
     * 监听到的广播结果会通过{@link #onHeadsetConnectStatusChanged(boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean)} 回调
     */
    protected final void registerHeadsetStatus() {
        // Registered against the view's activity; onIViewDestroyed unregisters it.
        mHeadsetStatusBroadcastReceiver.register(mView.onProvideViewInstance());
    }

    /**
     * 获取音频设备状态辅助类
     */
    protected final HeadsetStatusBroadcastReceiver getHeadsetStatusBroadcastReceiver() {
        return mHeadsetStatusBroadcastReceiver;
    }

    /**
     * 基于当前耳机状态获得界面需要显示的耳机状态信息
     */
    protected final HeadsetStatusEntity getHeadsetStatus() {
        HeadsetStatusEntity entity;
        HeadsetStatusBroadcastReceiver receiver = mHeadsetStatusBroadcastReceiver;
        // A wired headset that is the default wired one is shown like a wireless headset; only a
        // non-default wired headset gives needShow false, and no headset at all gives the gray
        // icon with the none hint.
        if (receiver.isWiredHeadsetUsing()) {
            entity = receiver.isDefaultWiredHeadsetUsing() ? new HeadsetStatusEntity(true, R.drawable.bluetooth_icn_orange,
                    R.string.mood_record_headset_hint_wireless) : new HeadsetStatusEntity(false, R.drawable.earphone_icn_orange, R.string.mood_record_headset_hint_wired);
        } else {
            if (receiver.isBluetoothHeadsetUsing()) {
                entity = new HeadsetStatusEntity(true, R.drawable.bluetooth_icn_orange, R.string.mood_record_headset_hint_wireless);
            } else {
                entity = new HeadsetStatusEntity(true, R.drawable.earphone_icn_gray, R.string.mood_record_headset_hint_none);
            }
        }
        return entity;
    }

    /* ==================================================================================================== */
    /* ======== 以下代码块用于提供录音权限 ====================================================== */

    /**
     * 验收音频录制权限（仅音频和视频录制页面都需要）
     */
    protected final void requestAudioRecordPermission(@NonNull MVPFrameContract.PermissionRequestCallback callback) {
        // Before the first onIViewStarted there is no launcher, so the request is reported as not
        // granted (2) at once, with no dialog.
        if(mPermissionNoticeUtils == null){
            callback.onRequestPermissionResult(PERMISSION_REQUEST_CODE_AUDIO_RECORD, Manifest.permission.RECORD_AUDIO, 2);
            return ;
        }
        // A grant reports 1; a refusal, a dismissal or an external dismissal all report 2, so the
        // caller always gets a result for this request code.
        mPermissionNoticeUtils.showDialogOfNew(mView.onProvideViewInstance(), PermissionsTypeV2.MICROPHONE_MV, new SimpleIonDialogClickListener(){
            @Override
            public void onPermissionResult(boolean permission, PermissionsTypeV2 type, long typeCode) {
                if(permission){
                    callback.onRequestPermissionResult(PERMISSION_REQUEST_CODE_AUDIO_RECORD, Manifest.permission.RECORD_AUDIO, 1);
                    return ;
                }
                callback.onRequestPermissionResult(PERMISSION_REQUEST_CODE_AUDIO_RECORD, Manifest.permission.RECORD_AUDIO, 2);
            }

            @Override
            public void onDismiss() {
                callback.onRequestPermissionResult(PERMISSION_REQUEST_CODE_AUDIO_RECORD, Manifest.permission.RECORD_AUDIO, 2);
            }

            @Override
            public void onExternalDismiss() {
                callback.onRequestPermissionResult(PERMISSION_REQUEST_CODE_AUDIO_RECORD, Manifest.permission.RECORD_AUDIO, 2);
            }
        });
    }

    /**
     * 验收摄像头权限（仅视频录制页面才需要）
     */
    protected final void requestCameraPermission(@NonNull MVPFrameContract.PermissionRequestCallback callback) {
        // Same flow as the audio request, with the camera permission and its own request code.
        if(mPermissionNoticeUtils == null){
            callback.onRequestPermissionResult(PERMISSION_REQUEST_CODE_CAMERA, Manifest.permission.CAMERA, 2);
            return ;
        }
        mPermissionNoticeUtils.showDialogOfNew(mView.onProvideViewInstance(), PermissionsTypeV2.CAMERA_MV, new SimpleIonDialogClickListener(){

            @Override
            public void onPermissionResult(boolean permission, PermissionsTypeV2 type, long typeCode) {
                if(permission){
                    callback.onRequestPermissionResult(PERMISSION_REQUEST_CODE_CAMERA, Manifest.permission.CAMERA, 1);
                    return ;
                }
                callback.onRequestPermissionResult(PERMISSION_REQUEST_CODE_CAMERA, Manifest.permission.CAMERA, 2);
            }

            @Override
            public void onDismiss() {
                callback.onRequestPermissionResult(PERMISSION_REQUEST_CODE_CAMERA, Manifest.permission.CAMERA, 2);
            }

            @Override
            public void onExternalDismiss() {
                callback.onRequestPermissionResult(PERMISSION_REQUEST_CODE_CAMERA, Manifest.permission.CAMERA, 2);
            }
        });
    }

    protected final void showAudioRecordPermissionDeniedHint() {
    }

    protected final void showCameraPermissionDeniedHint() {
    }

    /* ==================================================================================================== */
    /* ==================================================================================================== */

    /**
     * 显示 Vip 操作面板
     */
    protected final void onOpenVipPanel() {
        // Does nothing if the activity is gone or finishing, so no start instruction goes to a
        // closing screen.
        Activity act = mView.onProvideViewInstance();
        if (act == null || act.isFinishing()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("Origin", 19);
        Intent intent = new Intent(act, VipShopActivity.class);
        intent.putExtras(bundle);
        mView.onReceivedOpenActivityInstructions(intent, false);
        // Passing 0 for both animations shows the VIP screen without a transition.
        act.overridePendingTransition(0, 0);
    }

    protected final void onCloseVipPanel() {
        // Closes the VIP screen only when it is on top of ActivityStack; otherwise nothing
        // happens.
        Activity act = ActivityStack.getTop();
        if (act instanceof VipShopActivity && !act.isFinishing()) {
            act.finish();
            act.overridePendingTransition(0, 0);
        }
    }

    /**
     * 处理 头像大小：去掉 url 中 "?" 及其后的参数
     */
    protected final String processAvatarUrlSize(String url) {
        // Null and empty input come back unchanged; otherwise everything from the first "?" is
        // cut, e.g. "avatar.jpg?s=80" becomes "avatar.jpg", and a string without "?" is returned
        // as is.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                try {
                    url = url.substring(0, url.indexOf("?"));
                } catch (Exception e) {
                }
            }
        }
        return url;
    }

    /* ==================================================================================================== */
    /* ==================================================================================================== */

    protected final boolean ignorePrivateMoodPublish() {
        return hasFlag(FLAG_IGNORE_PRIVATE_MOOD_PUBLISH);
    }

    protected final boolean isFromScriptSelectPage() {
        return hasFlag(FLAG_FROM_SCRIPT_SELECT);
    }

    protected final void recycleBitmap(Bitmap srcBitmap) {
        // Null or already recycled bitmaps are skipped, and an exception from recycle is
        // swallowed.
        if ((srcBitmap != null) && !srcBitmap.isRecycled()) {
            try {
                srcBitmap.recycle();
            } catch (Exception e) {
            }
        }
    }

    /* ==================================================================================================== */
    /* ======== 以下代码块用于中断场景的处理 ====================================================== */

    private AudioFocusComponent mAudioFocusComponent;

    /**
     * Gain sets FLAG_HAS_AUDIO_FOCUS and any loss clears it; only a loss that cannot be handled by
     * ducking calls onAudioFocusLost, so a duckable transient loss leaves the subclass untouched
     * while hasAudioFocus reads false.
     */
    private final AudioFocusComponent.AudioFocusListener mAudioFocusListener = new AudioFocusComponent
            .AudioFocusListener() {

        @Override
        public void onAudioFocusGain(boolean permanent, boolean transientCanBeDucked) {
            addFlag(FLAG_HAS_AUDIO_FOCUS);
        }

        @Override
        public void onAudioFocusLoss(boolean transientCanBeDucked, boolean delayRelease) {
            removeFlag(FLAG_HAS_AUDIO_FOCUS);
            if(!transientCanBeDucked)onAudioFocusLost();
        }
    };

    protected final boolean hasAudioFocus(){
        return hasFlag(FLAG_HAS_AUDIO_FOCUS);
    }

    /**
     * 当前录音界面失去音频焦点时的回调
     */
    protected abstract void onAudioFocusLost();

    /* ==================================================================================================== */
    /* ==================================================================================================== */

    private String mConditionCheckFailedHint;

    /**
     * Runs on the UI thread, since the checker posts its results there.
     */
    private final MoodRecordConditionChecker.Callback mConditionCheckCallback = new MoodRecordConditionChecker
            .Callback() {
        @Override
        public void onConditionCheckSucceed() {
            // Both bits are set in one step, so the success path sees a consistent state.
            addFlag(FLAG_CONDITION_CHECK_SUCCEED | FLAG_HAS_DONE_CONDITION_CHECK);
            if (hasFlag(FLAG_VIEW_CREATED)) processWhileConditionCheckedAndViewCreated();
        }

        @Override
        public void onConditionCheckFailed(@MoodRecordConditionChecker.MoodRecordConditionErrorCode int errorCode) {
            // Resources are taken while on the UI thread and captured for the background task
            // below.
            Resources resources = mView.onProvideViewInstance().getResources();
            switch (errorCode) {
                case MoodRecordConditionChecker.MISMATCH_CONDITION_DISC_SPACE:
                    // Two hops on one handler: code 0 runs in the background and loads the hint
                    // string, then reposts the same handler with code 1 to the UI thread carrying
                    // the string as args[0], where the hint is stored and failure is completed.
                    new Task(0, new ITaskHandler() {
                        @Override
                        public void handler(Task task, int code, Object[] args) {
                            if (code == 0) {
                                String str = resources.getString(R.string.common_sdcard_space_limit_hint);
                                new Task(1, this, str).postToUI();
                            } else if (code == 1) {
                                mConditionCheckFailedHint = (String) args[0];
                                onConditionCheckFailed();
                            }
                        }
                    }).postToBackground();
                    break;

                case MoodRecordConditionChecker.MISMATCH_CONDITION_IN_ROOM:
                    mConditionCheckFailedHint = resources.getString(R.string.mood_record_condition_mismatch_in_room);
                    onConditionCheckFailed();
                    break;

                default:
                    onConditionCheckFailed();
                    break;
            }
        }

        // Sets only FLAG_HAS_DONE_CONDITION_CHECK; with FLAG_CONDITION_CHECK_SUCCEED left clear,
        // processing takes the failure branch.
        private void onConditionCheckFailed() {
            addFlag(FLAG_HAS_DONE_CONDITION_CHECK);
            if (hasFlag(FLAG_VIEW_CREATED)) processWhileConditionCheckedAndViewCreated();
        }
    };

    /* ==================================================================================================== */
    /* ==================================================================================================== */

    private final AccompanyStatisticsModule mAccompanyStatisticsModule = new
            AccompanyStatisticsModule(false);

    protected final AccompanyStatisticsModule provideAccompanyStatisticsModule() {
        return mAccompanyStatisticsModule;
    }

    /* ==================================================================================================== */
    /* ==================================================================================================== */

    private boolean hasFlag(int flagValue) {
        // True only if every bit of the mask is set; e.g. with mFlags 0x05, hasFlag(0x04) is true
        // but hasFlag(0x06) is false.
        return ((mFlags & flagValue) == flagValue);
    }

    private void addFlag(int flagValue){
        mFlags |= flagValue;
    }

    private void removeFlag(int flagValue){
        // Clears every bit in the mask and leaves the others; e.g. 0x07 with mask 0x03 becomes
        // 0x04.
        mFlags = mFlags & ~flagValue;
    }
}
