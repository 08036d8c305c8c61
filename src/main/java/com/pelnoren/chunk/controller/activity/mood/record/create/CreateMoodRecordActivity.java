/*
 * Drives the mood recording screen: the presenter calls the view callbacks here, and each callback
 * shows or hides widgets for one phase (resource download, audio or video mode, script ready,
 * recording, reset). Clicks and the audio/video switch go back to the presenter through two shared
 * listener fields. Video mode builds a holder on first use, inserts its top and display areas into
 * the content container, and removes them again on return to audio mode. Whether that holder
 * exists decides which layout values the record-prepared and reset callbacks pass to the view
 * configurator. The headset hint slides in and out; one animator field and one waiting flag make a
 * new show or dismiss request cancel the pending one.
 */
package com.pelnoren.chunk.controller.activity.mood.record.create;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.MusicVideoSwitchView;
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar;
import com.pelnoren.chunk.app.widget.SimpleLineProgressBar;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.textview.MarqueeTextView;
import com.pelnoren.chunk.app.widget.touch.TouchEventNestedScrollView;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.script.AbsScriptMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.view.MoodVideoRecordHolder;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.dialog.mood.MoodReverberationDialog;
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoFilterEntity;
import com.pelnoren.party.R;

/**
 * 拍摄心情录制界面
 */
public final class CreateMoodRecordActivity extends AbsScriptMoodRecordActivity<CreateMoodRecordContract.IPresenter, CreateMoodRecordContract.IModel> implements CreateMoodRecordContract.IView {

    /**
     * Hands the entity to CreateMoodRecordDataTransform before starting, so the intent itself
     * carries no extras. A null context returns without doing anything.
     */
    public static void open(Context context, MoodSameTopicEntity entity) {
        if (context == null) return;
        CreateMoodRecordDataTransform.buildDataTransform(entity);// 构建转换器，将跳转信息转换为携带信息
        Intent intent = new Intent(context, CreateMoodRecordActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity, such as an application context; without it the call throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private FrameLayout createMoodRecordActivity_fl_root;//跟布局
    private StateFrameLayout createMoodRecordActivity_sfl_content;//正文区

    private FrameLayout createMoodRecordActivity_fl_close;//关闭按钮
    private TextView createMoodRecordActivity_tv_title;//标题
    private LinearLayout createMoodRecordActivity_ll_progress;//时间进度区
    private ImageView createMoodRecordActivity_iv_recordPoint;//录制红点
    private TextView createMoodRecordActivity_tv_recordProgress;//录制进度值
    private TextView createMoodRecordActivity_tv_recordMax;//录制最大值
    private LinearLayout createMoodRecordActivity_ll_faceSticker;//人脸贴纸设置按钮
    private SimpleLineProgressBar createMoodRecordActivity_slpb_recordProgress;//录制进度条

    private RelativeLayout createMoodRecordActivity_rl_bottomArea;//正文底部工作区
    private TextView createMoodRecordActivity_tv_downloadingResourceHint;//资源下载提示
    private TextView createMoodRecordActivity_tv_resourceProgress;//资源下载进度
    private SimpleCircleProgressBar createMoodRecordActivity_scpb_downloadingResourceProgress;//资源下载进度条
    private ImageView createMoodRecordActivity_iv_recordButton;//录制按钮
    private MusicVideoSwitchView createMoodRecordActivity_mvsv_musicVideoSwitch;//音视频切换按钮

    private LinearLayout createMoodRecordActivity_ll_recordControlArea;//录制中控制区
    private LinearLayout createMoodRecordActivity_ll_rerecord;//重录按钮
    private LinearLayout createMoodRecordActivity_ll_volume;//音量设置按钮
    private LinearLayout createMoodRecordActivity_ll_stop;//完成录制按钮
    private LinearLayout createMoodRecordActivity_ll_recordHeadsetHint;//耳机状态提示
    private ImageView createMoodRecordActivity_iv_recordHeadsetHintIcon;//耳机信息图标
    private TextView createMoodRecordActivity_tv_recordHeadsetHintDesc;//耳机信息文案

    private LinearLayout createMoodRecordActivity_ll_music;//背景音乐
    private MarqueeTextView createMoodRecordActivity_mtv_musicName;// 选中音乐名称

    private TouchEventNestedScrollView createMoodRecordActivity_nsv_inputArea;//输入区 - 滚动页
    private EditText createMoodRecordActivity_et_inputArea;//输入区 - 输入框

    /**
     * Supplies the presenter for the contract pair in the class header; every user action below is
     * forwarded to mPresenter.
     */
    @Override
    protected CreateMoodRecordContract.IPresenter providePresenter() {
        return new CreateMoodRecordPresenter();
    }

    @Override
    protected CreateMoodRecordContract.IModel provideModel() {
        return new CreateMoodRecordModel();
    }

    /**
     * Keeps the base class setup by calling super first, then turns on status bar support.
     */
    @Override
    protected void onInitFuture() {
        super.onInitFuture();
        supportStatusBar(true);
    }

    @Override
    protected void initViews() {
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_mood_record_create);
        //根布局
        createMoodRecordActivity_fl_root = findViewById(R.id.createMoodRecordActivity_fl_root);
        //正文区
        createMoodRecordActivity_sfl_content = findViewById(R.id.createMoodRecordActivity_sfl_content);
        supportTitleView(createMoodRecordActivity_sfl_content,true);
        createMoodRecordActivity_fl_close = findViewById(R.id.createMoodRecordActivity_fl_close);
        supportTitleView(createMoodRecordActivity_fl_close,true);
        createMoodRecordActivity_tv_title = findViewById(R.id.createMoodRecordActivity_tv_title);
        createMoodRecordActivity_ll_progress = findViewById(R.id.createMoodRecordActivity_ll_progress);
        createMoodRecordActivity_iv_recordPoint = findViewById(R.id.createMoodRecordActivity_iv_recordPoint);
        createMoodRecordActivity_tv_recordProgress = findViewById(R.id.createMoodRecordActivity_tv_recordProgress);
        createMoodRecordActivity_tv_recordMax = findViewById(R.id.createMoodRecordActivity_tv_recordMax);
        createMoodRecordActivity_slpb_recordProgress = findViewById(R.id.createMoodRecordActivity_slpb_recordProgress);
        createMoodRecordActivity_ll_faceSticker = findViewById(R.id.createMoodRecordActivity_ll_faceSticker);
        createMoodRecordActivity_rl_bottomArea = findViewById(R.id.createMoodRecordActivity_rl_bottomArea);
        createMoodRecordActivity_tv_resourceProgress = findViewById(R.id.createMoodRecordActivity_tv_resourceProgress);
        createMoodRecordActivity_tv_downloadingResourceHint = findViewById(R.id.createMoodRecordActivity_tv_downloadingResourceHint);
        createMoodRecordActivity_scpb_downloadingResourceProgress = findViewById(R.id.createMoodRecordActivity_scpb_downloadingResourceProgress);
        createMoodRecordActivity_iv_recordButton = findViewById(R.id.createMoodRecordActivity_iv_recordButton);
        createMoodRecordActivity_mvsv_musicVideoSwitch = findViewById(R.id.createMoodRecordActivity_mvsv_musicVideoSwitch);
        createMoodRecordActivity_ll_recordControlArea = findViewById(R.id.createMoodRecordActivity_ll_recordControlArea);
        getViewConfigurator().configBottomBarLayout(createMoodRecordActivity_ll_recordControlArea,null,null,null,null);
        createMoodRecordActivity_ll_rerecord = findViewById(R.id.createMoodRecordActivity_ll_rerecord);
        createMoodRecordActivity_ll_volume = findViewById(R.id.createMoodRecordActivity_ll_volume);
        createMoodRecordActivity_ll_stop = findViewById(R.id.createMoodRecordActivity_ll_stop);
        createMoodRecordActivity_ll_recordHeadsetHint = findViewById(R.id.createMoodRecordActivity_ll_recordHeadsetHint);
        createMoodRecordActivity_iv_recordHeadsetHintIcon = findViewById(R.id.createMoodRecordActivity_iv_recordHeadsetHintIcon);
        createMoodRecordActivity_tv_recordHeadsetHintDesc = findViewById(R.id.createMoodRecordActivity_tv_recordHeadsetHintDesc);
        createMoodRecordActivity_ll_music = findViewById(R.id.createMoodRecordActivity_ll_music);
        createMoodRecordActivity_mtv_musicName = findViewById(R.id.createMoodRecordActivity_mtv_musicName);
        // The marquee is started once here; later name changes in onReceivedSelectedMusicChanged
        // only replace the text.
        createMoodRecordActivity_mtv_musicName.startMarquee();
        createMoodRecordActivity_nsv_inputArea = findViewById(R.id.createMoodRecordActivity_nsv_inputArea);
        createMoodRecordActivity_et_inputArea = findViewById(R.id.createMoodRecordActivity_et_inputArea);
        // When focus is lost, the soft keyboard closes and the placeholder hint returns. While the
        // box has focus the hint is cleared, so it does not show during editing.
        createMoodRecordActivity_et_inputArea.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                SoftKeyboardUtils.closeSoftKeyBoard(CreateMoodRecordActivity.this, createMoodRecordActivity_et_inputArea);
                createMoodRecordActivity_et_inputArea.setHint(R.string.mood_record_input_or_paste);
            } else {
                createMoodRecordActivity_et_inputArea.setHint("");
            }
        });
        // Same arguments as onReceivedRecordReset uses (no anchor view, false).
        // onReceivedRecordPrepared passes the stop button and true instead.
        getViewConfigurator().configHeadsetHint(null,createMoodRecordActivity_ll_recordHeadsetHint,false,720,900);
        // If the font asset cannot be loaded, the exception is swallowed and the progress text
        // keeps its default typeface. The path must match a file under the assets folder.
        try {
            Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/Kelson Sans Bold.ttf");
            createMoodRecordActivity_tv_resourceProgress.setTypeface(typeface);
        } catch (Exception e) {}

        // All eight clickable views share one listener, which dispatches on the view id.
        createMoodRecordActivity_fl_close.setOnClickListener(mClickListener);
        createMoodRecordActivity_iv_recordButton.setOnClickListener(mClickListener);
        createMoodRecordActivity_ll_rerecord.setOnClickListener(mClickListener);
        createMoodRecordActivity_ll_volume.setOnClickListener(mClickListener);
        createMoodRecordActivity_ll_stop.setOnClickListener(mClickListener);
        createMoodRecordActivity_ll_music.setOnClickListener(mClickListener);
        createMoodRecordActivity_ll_faceSticker.setOnClickListener(mClickListener);
        createMoodRecordActivity_ll_recordHeadsetHint.setOnClickListener(mClickListener);
        createMoodRecordActivity_mvsv_musicVideoSwitch.setListener(mMusicVideoSwitchListener);
    }

    @Override
    protected void initData() {}

    /**
     * Sets the content container to state 1, while dismiss sets 3. onResetToInitialStatus and
     * onReceivedScriptInformation use the same two values.
     */
    @Override
    public void onReceivedDisplayLoadingInstructions() {
        createMoodRecordActivity_sfl_content.setState(1);
    }

    @Override
    public void onReceivedDismissLoadingInstructions() { createMoodRecordActivity_sfl_content.setState(3); }


    /**
     * Resets the bar, the text and the cached percent to 0. It then swaps the record button, mode
     * switch and music entry out for the three download widgets.
     */
    @Override
    public void onReceivedResourceDownloadStarted() {
        createMoodRecordActivity_scpb_downloadingResourceProgress.setProgress(0L);
        createMoodRecordActivity_tv_resourceProgress.setText(getResources().getString(R.string.mood_edit_progress_formatter,0));
        // Needed so a new download still refreshes the text. Example: the last download stopped
        // with 37 cached; without this reset, reaching 37 again would leave the text showing 0.
        mPreResourceDownloadProgress = 0;
        createMoodRecordActivity_tv_downloadingResourceHint.setVisibility(View.VISIBLE);
        createMoodRecordActivity_tv_resourceProgress.setVisibility(View.VISIBLE);
        createMoodRecordActivity_scpb_downloadingResourceProgress.setVisibility(View.VISIBLE);
        createMoodRecordActivity_iv_recordButton.setVisibility(View.GONE);
        createMoodRecordActivity_mvsv_musicVideoSwitch.setVisibility(View.GONE);
        createMoodRecordActivity_ll_music.setVisibility(View.GONE);
    }

    /**
     * Last whole percent written to the download text, used to skip reformatting when the integer
     * value has not changed.
     */
    private int mPreResourceDownloadProgress;

    /**
     * progress is a fraction of 1. Example: 0.374 gives p = 37, and the text changes only when p
     * differs from the cached value; the circle bar gets the raw float on every call. The cast
     * truncates, so 0.999 shows 99.
     */
    @Override
    public void onReceivedResourceDownloadProgressUpdated(float progress) {
        int p = (int) (progress * 100);
        if (p != mPreResourceDownloadProgress) {
            mPreResourceDownloadProgress = p;
            createMoodRecordActivity_tv_resourceProgress.setText(getResources().getString(R.string.mood_edit_progress_formatter,p));
        }
        createMoodRecordActivity_scpb_downloadingResourceProgress.setProgress(progress);
    }

    /**
     * The progress text is made INVISIBLE rather than GONE, so it keeps its space in the bottom
     * area. The music entry is not restored here; onReceivedSelectedMusicChanged or
     * onReceivedRecordReset shows it.
     */
    @Override
    public void onReceivedResourceDownloadSucceed() {
        createMoodRecordActivity_tv_downloadingResourceHint.setVisibility(View.GONE);
        createMoodRecordActivity_scpb_downloadingResourceProgress.setVisibility(View.GONE);
        createMoodRecordActivity_tv_resourceProgress.setVisibility(View.INVISIBLE);
        createMoodRecordActivity_iv_recordButton.setVisibility(View.VISIBLE);
        createMoodRecordActivity_mvsv_musicVideoSwitch.setVisibility(View.VISIBLE);
    }

    /**
     * The field is cleared before the views are removed, so later callbacks see audio mode. Each
     * area is removed from whatever parent currently holds it, and nothing happens if it is
     * already detached. Then the audio background, colors and record icon are applied, layout
     * value 0 is configured, the switch is set to 0 and the face sticker entry is hidden.
     */
    @Override
    public void onReceivedChange2AudioMode() {
        MoodVideoRecordHolder holder = mVideoHolder;
        mVideoHolder = null;
        if (holder!=null) {
            ViewParent parent;
            parent = holder.topArea.getParent(); if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(holder.topArea);
            parent = holder.displayArea.getParent(); if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(holder.displayArea);
        }
        createMoodRecordActivity_fl_root.setBackgroundResource(R.drawable.mood_background);
        createMoodRecordActivity_et_inputArea.setTextColor(getResources().getColor(R.color.yc_white_70));
        createMoodRecordActivity_et_inputArea.setHintTextColor(getResources().getColor(R.color.yc_50b));
        createMoodRecordActivity_iv_recordButton.setImageResource(R.drawable.mood_mode_audio_start);
        getViewConfigurator().configViews(0, createMoodRecordActivity_nsv_inputArea,null, null, null, null, null, null, null, null, 720, 900);
        createMoodRecordActivity_mvsv_musicVideoSwitch.switchState(0);
        createMoodRecordActivity_ll_faceSticker.setVisibility(View.GONE);
    }

    /**
     * Non-null only in video mode: created by onReceivedChange2VideoMode and cleared by
     * onReceivedChange2AudioMode. Several callbacks test it to pick the video or audio branch.
     */
    private MoodVideoRecordHolder mVideoHolder;

    /**
     * The holder is built only when none exists, so repeated calls reuse it. In its listener, a
     * right-to-left swipe selects the next filter, a left-to-right swipe the previous one, and the
     * holder's buttons forward to the matching presenter calls.
     */
    @Override
    public void onReceivedChange2VideoMode(long absSleepTimeMillis, int width, int height, boolean isLft) {
        if (mVideoHolder ==null) {
            mVideoHolder = new MoodVideoRecordHolder(createMoodRecordActivity_sfl_content, new MoodVideoRecordHolder.Listener() {
                @Override
                public void onTouchFromRightToLeft() {
                    mPresenter.nextFilter();
                }

                @Override
                public void onTouchFromLeftToRight() {
                    mPresenter.preFilter();
                }

                @Override
                public void onVideoAreaClicked() {}

                @Override
                public void onFaceStickerClicked() {
                    mPresenter.openFaceStickerControl();
                }

                @Override
                public void onFilterClicked() {
                    mPresenter.openVideoFilterControl();
                }

                @Override
                public void onFaceBeautyClicked() {
                    mPresenter.openVideoBeautyFaceControl();
                }

                @Override
                public void onSwitchCameraClicked() {
                    mPresenter.switchCamera();
                }
            }, width, height);
            createMoodRecordActivity_sfl_content.addView(mVideoHolder.topArea);
            // The display area goes in at index 0, so it is drawn beneath the container's other
            // children. The top area is appended last and draws above them.
            createMoodRecordActivity_sfl_content.addView(mVideoHolder.displayArea,0);
            createMoodRecordActivity_nsv_inputArea.bindTouchEvent(mVideoHolder.moodRecordVideoHolder_gv_gesture);
            int whiteAlpha0_5 = ContextCompat.getColor(this,R.color.yc_white_50);
            createMoodRecordActivity_fl_root.setBackgroundColor(ContextCompat.getColor(this,R.color.black));
            createMoodRecordActivity_et_inputArea.setTextColor(whiteAlpha0_5);
            createMoodRecordActivity_et_inputArea.setHintTextColor(whiteAlpha0_5);
            createMoodRecordActivity_iv_recordButton.setImageResource(R.drawable.mood_start_shooting);
            // Video colors and layout value 8 are applied only when the holder is first built; a
            // repeat call keeps what is already set.
            getViewConfigurator().configViews(8, createMoodRecordActivity_nsv_inputArea, null, null, mVideoHolder.topArea, mVideoHolder.displayArea, null, null, null, null, 720, 900);
        }
        // Runs on every call, even with an existing holder, so each entry into video mode rebinds
        // the video view with the given sleep time.
        mPresenter.bindVideoView(mVideoHolder.videoView,absSleepTimeMillis);//告知presenter绑定videoView，并设置initSleepTime
        createMoodRecordActivity_mvsv_musicVideoSwitch.switchState(1);
        // The face sticker entry is shown only when isLft is false. Otherwise it is left as it
        // was, not hidden.
        if (!isLft) createMoodRecordActivity_ll_faceSticker.setVisibility(View.VISIBLE);
    }

    /**
     * A null filter is ignored; in audio mode there is no holder, so the filter name is not shown.
     */
    @Override
    public void onReceivedSelectingFilterChanged(MoodVideoFilterEntity filter) {
        if (filter == null) return;
        if (mVideoHolder !=null) mVideoHolder.animationFilterName(filter.nameStringRes);
    }

    /**
     * The holder control area goes to state 2 while the dialog is open. On close it goes to 1 for
     * video or 0 otherwise. The input box is hidden for the dialog's whole lifetime.
     */
    @Override
    protected void onReceivedVideoParamDialogOpened(boolean isChanged) {
        if (mVideoHolder != null) mVideoHolder.changeControlAreaState(2);
        createMoodRecordActivity_et_inputArea.setVisibility(View.GONE);
    }

    @Override
    protected void onReceivedVideoParamDialogClosed(boolean isVideo) {
        if (mVideoHolder != null) mVideoHolder.changeControlAreaState(isVideo ? 1 : 0);
        createMoodRecordActivity_et_inputArea.setVisibility(View.VISIBLE);
    }

    /**
     * Hides everything including the bottom area and clears typed text. The content state 1 here
     * is replaced by 3 when onReceivedScriptInformation runs.
     */
    @Override
    public void onResetToInitialStatus() {
        createMoodRecordActivity_ll_music.setVisibility(View.GONE);
        createMoodRecordActivity_et_inputArea.setText("");
        createMoodRecordActivity_et_inputArea.setVisibility(View.GONE);
        createMoodRecordActivity_tv_title.setVisibility(View.GONE);
        createMoodRecordActivity_ll_progress.setVisibility(View.GONE);
        createMoodRecordActivity_slpb_recordProgress.setVisibility(View.GONE);
        createMoodRecordActivity_rl_bottomArea.setVisibility(View.GONE);
        createMoodRecordActivity_sfl_content.setState(1);
    }

    /**
     * Runs the reset first so the progress and control widgets return to the pre-recording layout,
     * then reveals the input, button, switch and bottom area.
     */
    @Override
    public void onReceivedScriptInformation() {
        onReceivedRecordReset();//重置打点区至初始值
        createMoodRecordActivity_et_inputArea.setVisibility(View.VISIBLE);
        createMoodRecordActivity_iv_recordButton.setVisibility(View.VISIBLE);
        createMoodRecordActivity_mvsv_musicVideoSwitch.setVisibility(View.VISIBLE);
        createMoodRecordActivity_rl_bottomArea.setVisibility(View.VISIBLE);
        createMoodRecordActivity_sfl_content.setState(3);
    }

    /**
     * Last whole second written to the record progress text; seeded by onReceivedRecordPrepared
     * and advanced by onRecordProgressUpdated.
     */
    private int mPreProgressTimeNumber;

    /**
     * Integer division turns milliseconds into whole seconds. Example: startTimeMs 2500 and
     * destTimeMs 60000 format 2 and 60 seconds, and the cache becomes 2. The line bar is
     * configured with the raw millisecond values. The red dot stays INVISIBLE, keeping its space,
     * until onReceivedRecordStarted.
     */
    @Override
    public void onReceivedRecordPrepared(int startTimeMs, int destTimeMs, int warnTimeMs) {
        int startS = mPreProgressTimeNumber = startTimeMs / 1000;
        createMoodRecordActivity_tv_recordProgress.setText(TimeFormat.formatDuration(startS));
        createMoodRecordActivity_tv_recordMax.setText(TimeFormat.formatDuration(destTimeMs / 1000));
        createMoodRecordActivity_iv_recordPoint.setVisibility(View.INVISIBLE);
        createMoodRecordActivity_tv_title.setVisibility(View.VISIBLE);
        createMoodRecordActivity_ll_progress.setVisibility(View.VISIBLE);
        createMoodRecordActivity_slpb_recordProgress.config(destTimeMs,startTimeMs,warnTimeMs);
        createMoodRecordActivity_slpb_recordProgress.setVisibility(View.VISIBLE);
        createMoodRecordActivity_iv_recordButton.setVisibility(View.GONE);//隐藏录制按钮
        createMoodRecordActivity_ll_faceSticker.setVisibility(View.GONE);
        createMoodRecordActivity_mvsv_musicVideoSwitch.setVisibility(View.GONE);
        createMoodRecordActivity_et_inputArea.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_normal));
        createMoodRecordActivity_ll_recordControlArea.setVisibility(View.VISIBLE);
        // With a holder, its control area goes to state 2 and value 9 is sent with both holder
        // areas. Without one, value 4 is sent with no views. onReceivedRecordReset mirrors this
        // with 8 and 0.
        int audioVideoType;
        View topView = null, sendView = null;
        if (mVideoHolder != null) {
            mVideoHolder.changeControlAreaState(2);
            audioVideoType = 9;
            topView = mVideoHolder.topArea;
            sendView = mVideoHolder.displayArea;
        } else {
            audioVideoType = 4;
        }
        getViewConfigurator().configViews(audioVideoType,null,null,null,topView,sendView,null,null,null,null,720,900);
        // Switches the headset hint layout to the recording form anchored on the stop button;
        // reset restores the idle arguments.
        getViewConfigurator().configHeadsetHint(createMoodRecordActivity_ll_stop,createMoodRecordActivity_ll_recordHeadsetHint,true,720,900);
    }

    @Override
    public void onReceivedRecordStarted() {
        createMoodRecordActivity_iv_recordPoint.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses onReceivedRecordPrepared: progress widgets hidden, record button, music entry and
     * switch shown, and the larger input font restored. onReceivedScriptInformation also calls it,
     * and it ends by dismissing the low-volume popup without a state check.
     */
    @Override
    public void onReceivedRecordReset() {
        createMoodRecordActivity_tv_title.setVisibility(View.GONE);
        createMoodRecordActivity_ll_progress.setVisibility(View.GONE);
        createMoodRecordActivity_iv_recordPoint.setVisibility(View.INVISIBLE);
        createMoodRecordActivity_slpb_recordProgress.setVisibility(View.GONE);
        createMoodRecordActivity_ll_recordControlArea.setVisibility(View.GONE);
        createMoodRecordActivity_ll_music.setVisibility(View.VISIBLE);
        createMoodRecordActivity_iv_recordButton.setVisibility(View.VISIBLE);//显示录制按钮
        createMoodRecordActivity_et_inputArea.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_typical));
        createMoodRecordActivity_mvsv_musicVideoSwitch.setVisibility(View.VISIBLE);
        getViewConfigurator().configHeadsetHint(null,createMoodRecordActivity_ll_recordHeadsetHint,false,720,900);
        int audioVideoType;
        View topView = null, sendView = null;
        if (mVideoHolder != null) {
            mVideoHolder.changeControlAreaState(0);
            audioVideoType = 8;
            topView = mVideoHolder.topArea;
            sendView = mVideoHolder.displayArea;
            createMoodRecordActivity_ll_faceSticker.setVisibility(View.VISIBLE);
        } else {
            audioVideoType = 0;
        }
        getViewConfigurator().configViews(audioVideoType, null, null, null, topView, sendView, null, null, null, null, 720, 900);
        // Passes false, matching what the click listener passes before handling any click.
        onReceivedDismissLowVolumeHintInstructions(false);
    }

    @Override
    public void onReceivedExampleAudioLoading() {}

    @Override
    public void onReceivedExampleAudioStarted(int scriptTimeLength) {}

    @Override
    public void onReceivedExampleAudioPaused() {}

    @Override
    public void onReceivedExampleAudioRemainProgressChanged(int progress) {}

    @Override
    public void onReceivedExampleAudioStopped() {}

    /**
     * With isLeft the line bar gets the raw milliseconds. Otherwise the text changes only on a new
     * whole second: 4001 and 4999 both give 4 and write nothing new, while 5000 writes 5.
     */
    @Override
    public void onRecordProgressUpdated(int currentTime, boolean isLeft) {
        if (isLeft) {
            createMoodRecordActivity_slpb_recordProgress.setProgress(currentTime);
        } else {
            int currentTimeS = currentTime / 1000;
            if (currentTimeS != mPreProgressTimeNumber) {
                mPreProgressTimeNumber = currentTimeS;
                createMoodRecordActivity_tv_recordProgress.setText(TimeFormat.formatDuration(currentTimeS));
            }
        }
    }

    /**
     * Wrapper shown for the reverberation dialog; both fields are set together on open and cleared
     * together on close.
     */
    private DialogHint mRecordTuneDialogWithManage;
    private MoodReverberationDialog mReverberationDialog;

    @Override
    public void onReceivedOpenVolumeControlDialogInstructions(boolean hasReverberationEffect, boolean hasVoiceTransfer, MoodRecordAudioConsole console, HeadsetStatusBroadcastReceiver receiver, MoodReverberationDialog.MooReverberationDialogListener listener) {
        // Closes any dialog still showing, so only one wrapper and dialog pair is held at a time.
        onReceivedCloseVolumeControlDialogInstructions();//先关闭已打开的弹窗
        mReverberationDialog = MoodReverberationDialog.make(this, console, receiver, hasReverberationEffect, hasVoiceTransfer, listener);
        mRecordTuneDialogWithManage = DialogHint.make(mReverberationDialog);
        mRecordTuneDialogWithManage.show();
    }

    /**
     * References are cleared only if the wrapper is showing; one already dismissed some other way
     * keeps its references until the next open replaces them.
     */
    @Override
    public void onReceivedCloseVolumeControlDialogInstructions() {
        if (mRecordTuneDialogWithManage != null && mRecordTuneDialogWithManage.isShowing()) {
            mRecordTuneDialogWithManage.dismiss();
            mRecordTuneDialogWithManage = null;
            mReverberationDialog = null;
        }
    }

    /**
     * Uses only the icon and text resources chosen by the caller and makes the hint row visible.
     * Whether the description text shows is controlled by the show and dismiss hint callbacks.
     */
    @Override
    public void onReceivedHeadsetStatusChanged(boolean isPlugIn, boolean isBlueEnable, boolean isMicCanUse, boolean isMeUseMic, boolean isUseHeadset, int resI, int resS) {
        createMoodRecordActivity_iv_recordHeadsetHintIcon.setImageResource(resI);
        createMoodRecordActivity_tv_recordHeadsetHintDesc.setText(resS);
        createMoodRecordActivity_ll_recordHeadsetHint.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty name falls back to the placeholder string; the music entry is made visible
     * in both cases.
     */
    @Override
    public void onReceivedSelectedMusicChanged(String musicName) {
        if (musicName != null && musicName.length() > 0) {
            createMoodRecordActivity_mtv_musicName.setText(musicName);
        } else {
            createMoodRecordActivity_mtv_musicName.setText(R.string.mood_record_select_music);
        }
        createMoodRecordActivity_ll_music.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedHideSelectMusicInstructions() {
        createMoodRecordActivity_ll_music.setVisibility(View.GONE);
    }

    /**
     * The single in-flight hint animation. A new show or dismiss clears and pauses it first
     * through pauseCurrentHeadsetHintAnimator.
     */
    private ObjectAnimator mHeadsetHintAnimator;

    /**
     * Cancels any running animation or pending wait, then makes the text visible. If the text has
     * no width yet, as after being GONE, it waits for a layout pass that gives a positive width.
     * The layout listener removes itself once the width is positive, or on the first pass after
     * the flag was cleared by a newer request.
     */
    @Override
    public void onReceivedShowHeadsetHint() {
        pauseCurrentHeadsetHintAnimator();
        createMoodRecordActivity_tv_recordHeadsetHintDesc.setVisibility(View.VISIBLE);
        int width = createMoodRecordActivity_tv_recordHeadsetHintDesc.getWidth();
        if (width <= 0) {
            isWaitingShowHeadsetHint = true;
            createMoodRecordActivity_tv_recordHeadsetHintDesc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!isWaitingShowHeadsetHint) {
                        createMoodRecordActivity_tv_recordHeadsetHintDesc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        return;
                    }
                    if (createMoodRecordActivity_tv_recordHeadsetHintDesc.getWidth() > 0) {
                        createMoodRecordActivity_tv_recordHeadsetHintDesc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        showHeadsetHint(createMoodRecordActivity_tv_recordHeadsetHintDesc.getWidth());
                    }
                }
            });
        } else {
            showHeadsetHint(width);
        }
    }

    /**
     * If the text was never laid out it is simply hidden; otherwise it slides out.
     */
    @Override
    public void onReceivedDismissHeadsetHint() {
        pauseCurrentHeadsetHintAnimator();
        int width = createMoodRecordActivity_tv_recordHeadsetHintDesc.getWidth();
        if (width <= 0) {
            createMoodRecordActivity_tv_recordHeadsetHintDesc.setVisibility(View.GONE); // 直接回收不移动
        } else {
            dismissHeadsetHint(width);
        }
    }

    /**
     * Offset = text width + row end padding - text start padding. Example: 200 + 24 - 8 = 216 px
     * to the right, then a linear slide to 0 over 330 ms. Translation is set before start so no
     * frame draws at the old position.
     */
    private void showHeadsetHint(int textWidth) {
        float s = textWidth + createMoodRecordActivity_ll_recordHeadsetHint.getPaddingEnd() - createMoodRecordActivity_tv_recordHeadsetHintDesc.getPaddingStart();
        createMoodRecordActivity_ll_recordHeadsetHint.setTranslationX(s);
        mHeadsetHintAnimator = ObjectAnimator.ofFloat(createMoodRecordActivity_ll_recordHeadsetHint,"translationX",s,0);
        mHeadsetHintAnimator.setDuration(330L);
        mHeadsetHintAnimator.setInterpolator(new LinearInterpolator());
        mHeadsetHintAnimator.start();
    }

    /**
     * Slides from the current translation, which may be partway through an interrupted show, out
     * to the same offset the show starts from. On end, the translation is reset to 0 and the text
     * hidden, so the row sits in place with the text collapsed.
     */
    private void dismissHeadsetHint(int textWidth) {
        float e = textWidth + createMoodRecordActivity_ll_recordHeadsetHint.getPaddingEnd() - createMoodRecordActivity_tv_recordHeadsetHintDesc.getPaddingStart();
        mHeadsetHintAnimator = ObjectAnimator.ofFloat(createMoodRecordActivity_ll_recordHeadsetHint,"translationX",createMoodRecordActivity_ll_recordHeadsetHint.getTranslationX(),e);
        mHeadsetHintAnimator.setDuration(330L);
        mHeadsetHintAnimator.setInterpolator(new LinearInterpolator());
        mHeadsetHintAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                createMoodRecordActivity_ll_recordHeadsetHint.setTranslationX(0);
                createMoodRecordActivity_tv_recordHeadsetHintDesc.setVisibility(View.GONE);
            }
        });
        mHeadsetHintAnimator.start();
    }

    //是否正在等待布局完成后展示耳机提示
    private boolean isWaitingShowHeadsetHint;

    /**
     * Clearing the flag makes a pending layout listener detach itself. Listeners are removed
     * before pausing, so an interrupted dismiss never runs its end action. The row stays at the
     * paused translation, where the next dismiss starts from.
     */
    private void pauseCurrentHeadsetHintAnimator() {
        isWaitingShowHeadsetHint = false;
        ObjectAnimator animator = mHeadsetHintAnimator;
        mHeadsetHintAnimator = null;
        if (animator != null) {
            animator.removeAllListeners();
            animator.pause();
        }
    }

    @Override
    public void onReceivedShowLowVolumeHintInstructions(int progress) {
        // The low-volume popup is anchored to the volume button; every accepted click and each
        // record reset dismisses it.
        showLowVolumePopup(createMoodRecordActivity_ll_volume,progress);
    }

    @Override
    public void onReceivedDismissLowVolumeHintInstructions(boolean checkState) {
        dismissLowVolumePopup(checkState);
    }

    //绑定最基础点击监听事件
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        // Clicks arriving too soon after the previous one are dropped. Each accepted click first
        // dismisses the low-volume popup and then dispatches by view id. The headset hint row
        // toggles: if the description text is GONE the presenter is asked to show it, otherwise to
        // dismiss it.
        @Override
        public void onBaseClick(View view) {
            if (!checkClickIntervalAvailable()) return;//防止多次点击
            onReceivedDismissLowVolumeHintInstructions(false);
            int id = view.getId();
            if (id == R.id.createMoodRecordActivity_fl_close) {
                mPresenter.handleBackPressed();
            } else if (id == R.id.createMoodRecordActivity_iv_recordButton) {
                mPresenter.startRecord(false,true);
            } else if (id == R.id.createMoodRecordActivity_ll_rerecord) {
                mPresenter.rerecord();
            } else if (id == R.id.createMoodRecordActivity_ll_stop) {
                mPresenter.stopRecord(false);
            } else if (id == R.id.createMoodRecordActivity_ll_volume) {
                mPresenter.controlVolume();
            } else if (id == R.id.createMoodRecordActivity_ll_music) {
                mPresenter.selectBackgroundMusic();
            } else if (id == R.id.createMoodRecordActivity_ll_faceSticker) {
                mPresenter.openFaceStickerControl();
            } else if (id == R.id.createMoodRecordActivity_ll_recordHeadsetHint) {
                if (createMoodRecordActivity_tv_recordHeadsetHintDesc.getVisibility() == View.GONE) {
                    mPresenter.showHeadsetHint();
                } else {
                    mPresenter.dismissHeadsetHint();
                }
            }
        }
    };
    //绑定音视频切换按钮监听（0：音频，1：视频）
    private final MusicVideoSwitchView.MusicVideoSwitchListener mMusicVideoSwitchListener = state -> {
        // State 1 opens video recording and 0 closes it; any other value is ignored.
        if (state == 1) {
            mPresenter.openVideoRecord(true);
        } else if (state == 0) {
            mPresenter.closeVideoRecord();
        }
    };

}
