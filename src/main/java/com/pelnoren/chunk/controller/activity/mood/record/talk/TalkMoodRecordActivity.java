/*
 * Runs the screen where a user records a script by voice or on video. Clicks and mode switches go
 * to mPresenter, and the presenter drives the screen back through the onReceived callbacks, which
 * show or hide views, add or remove a video holder and a score holder in the content frame, and
 * lay them out through getViewConfigurator().configViews with a mode number. A non-null
 * mVideoHolder marks video mode, and mScoreHolder exists only while a prepared recording has
 * notes. The mPre fields cache the last whole number shown, so text is redrawn only when that
 * number changes. The headset hint slide uses mHeadsetHintAnimator and isWaitingShowHeadsetHint so
 * that a newer show or dismiss halts the older one.
 */
package com.pelnoren.chunk.controller.activity.mood.record.talk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.lyric.view.LyricView3;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversionCache;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.MusicVideoSwitchView;
import com.pelnoren.chunk.app.widget.MuteLampView;
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar;
import com.pelnoren.chunk.app.widget.SimpleLineProgressBar;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.textview.MarqueeTextView;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordProportion;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.script.AbsScriptMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodRecordLyricViewDecoration;
import com.pelnoren.chunk.controller.activity.mood.record.view.MoodRecordScoreHolder;
import com.pelnoren.chunk.controller.activity.mood.record.view.MoodVideoRecordHolder;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.dialog.mood.MoodReverberationDialog;
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.VideoSameStyleEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoFilterEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * The two type arguments tie this view to the presenter and model types that providePresenter and
 * provideModel create.
 */
public final class TalkMoodRecordActivity extends AbsScriptMoodRecordActivity<TalkMoodRecordContract.IPresenter, TalkMoodRecordContract.IModel> implements TalkMoodRecordContract.IView {

    /**
     * Starts this screen. A null context makes it return without doing anything, and the launch
     * data is staged in TalkMoodRecordDataTransform before startActivity runs.
     */
    public static void open(Context context, int actionType, MoodScriptDetailEntity detail, VideoSameStyleEntity videoSameStyleEntity,
                            MoodSameTopicEntity sameTopicEntityArrayList) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, TalkMoodRecordActivity.class);
        //启动参数通过 TalkMoodRecordDataTransform 传递，不放入 Intent
        TalkMoodRecordDataTransform.buildDataTransform(actionType, detail, videoSameStyleEntity, sameTopicEntityArrayList);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as an Application or a Service.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private final DipPxConversionCache mDipPxConversion = new DipPxConversionCache();

    /**************************************************************录音界面控件**********************************************************/
    private FrameLayout talkMoodRecordActivity_fl_root;
    /**
     * Holds the whole recording layout and switches its state value. Video holder areas and the
     * score holder are added into it as children.
     */
    private StateFrameLayout talkMoodRecordActivity_sfl_content;
    private FrameLayout talkMoodRecordActivity_fl_close;
    private LinearLayout talkMoodRecordActivity_ll_titleArea;
    private TextView talkMoodRecordActivity_tv_title;
    private TextView talkMoodRecordActivity_tv_recordProgress;
    private TextView talkMoodRecordActivity_tv_recordMax;
    private ImageView talkMoodRecordActivity_iv_collect;
    private ImageView talkMoodRecordActivity_iv_recordPoint;
    private LinearLayout talkMoodRecordActivity_ll_recordProgressArea;
    private SimpleLineProgressBar talkMoodRecordActivity_slpb_recordProgress;
    private LinearLayout talkMoodRecordActivity_ll_faceSticker;
    private RelativeLayout talkMoodRecordActivity_rl_bottomArea;
    private TextView talkMoodRecordActivity_tv_resourceProgress;
    private TextView talkMoodRecordActivity_tv_downloadingResourceHint;
    private SimpleCircleProgressBar talkMoodRecordActivity_scpb_downloadingResourceProgress;
    private ImageView talkMoodRecordActivity_iv_recordButton;
    /**
     * Two-position switch: position 0 is audio and position 1 is video, as
     * mMusicVideoSwitchListener reads it.
     */
    private MusicVideoSwitchView talkMoodRecordActivity_mvsv_musicVideoSwitch;
    private LinearLayout talkMoodRecordActivity_ll_recordControlArea;
    private LinearLayout talkMoodRecordActivity_ll_rerecord;
    private LinearLayout talkMoodRecordActivity_ll_volume;
    private LinearLayout talkMoodRecordActivity_ll_stop;
    /**
     * Headset hint container. It slides sideways by translationX so the description text next to
     * the icon shows or hides.
     */
    private LinearLayout talkMoodRecordActivity_ll_recordHeadsetHint;
    private ImageView talkMoodRecordActivity_iv_recordHeadsetHintIcon;
    private TextView talkMoodRecordActivity_tv_recordHeadsetHintDesc;
    private LinearLayout talkMoodRecordActivity_ll_music;
    private MarqueeTextView talkMoodRecordActivity_mtv_musicName;
    private LinearLayout talkMoodRecordActivity_ll_exampleArea;
    private ImageView talkMoodRecordActivity_iv_examplePlayButton;
    private ImageView talkMoodRecordActivity_iv_exampleLoading;
    private View talkMoodRecordActivity_v_examplePlaying;
    private TextView talkMoodRecordActivity_tv_exampleRemainTime;
    /**
     * Countdown lamp for the lead-in before the first lyric sentence. It is configured in
     * onReceivedRecordPrepared and advanced by onRecordAccompanyProgressUpdated.
     */
    private MuteLampView talkMoodRecordActivity_mlv_muteLamp;
    private LyricView3 talkMoodRecordActivity_lv_lyric;

    /**************************************************************录音界面相关辅助变量**********************************************************/
    private ObjectAnimator mHeadsetHintAnimator;
    /**
     * Set to true while a show request waits for the first layout that gives the hint text a
     * width. pauseCurrentHeadsetHintAnimator clears it, which makes a stale layout listener remove
     * itself without animating.
     */
    private boolean isWaitingShowHeadsetHint;
    /**
     * Non-null only in video mode. onReceivedChange2VideoMode creates it, and
     * onReceivedChange2AudioMode detaches and clears it.
     */
    private MoodVideoRecordHolder mVideoHolder;
    /**
     * Present only between a prepare that passes notes and the next reset or prepare without
     * notes. The score callbacks do nothing while it is null.
     */
    private MoodRecordScoreHolder mScoreHolder;
    /**
     * Last whole percent shown for the resource download. For example, 0.427 is shown as 42.
     */
    private int mPreResourceDownloadProgress;
    /**
     * Last whole second shown for the example audio's remaining time.
     */
    private int mPreExampleTime;
    /**
     * Last whole second shown in the record progress text.
     */
    private int mPreProgressTimeNumber;
    /**
     * Wrapper that shows mReverberationDialog. Both fields are set together on open and cleared
     * together on close.
     */
    private DialogHint mRecordTuneDialogWithManage;
    private MoodReverberationDialog mReverberationDialog;

    @Override
    protected TalkMoodRecordContract.IPresenter providePresenter() {
        return new TalkMoodRecordPresenter();
    }

    @Override
    protected TalkMoodRecordContract.IModel provideModel() {
        return new TalkMoodRecordModel();
    }

    @Override
    protected void onInitFuture() {
        super.onInitFuture();
        supportStatusBar(true);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {            //初始化界面
        setContentView(R.layout.activity_mood_record_talk);

        talkMoodRecordActivity_fl_root = findViewById(R.id.talkMoodRecordActivity_fl_root);
        talkMoodRecordActivity_sfl_content = findViewById(R.id.talkMoodRecordActivity_sfl_content);
        supportTitleView(talkMoodRecordActivity_sfl_content, true);
        // Retry first puts the content frame into state 1, the value the loading callback also
        // uses, and then asks the presenter to restart initialisation. The error view is replaced
        // at once rather than after the presenter answers.
        talkMoodRecordActivity_sfl_content.resetOnRetryListener(
                new StateFrameLayout.OnRetryListener() {
                    @Override
                    public void onRetry() {
                        talkMoodRecordActivity_sfl_content.setState(1);
                        mPresenter.retryInit();
                    }
                });
        talkMoodRecordActivity_fl_close = findViewById(R.id.talkMoodRecordActivity_fl_close);
        supportTitleView(talkMoodRecordActivity_fl_close, true);
        talkMoodRecordActivity_ll_titleArea = findViewById(R.id.talkMoodRecordActivity_ll_titleArea);
        talkMoodRecordActivity_tv_title = findViewById(R.id.talkMoodRecordActivity_tv_title);
        talkMoodRecordActivity_tv_recordProgress = findViewById(R.id.talkMoodRecordActivity_tv_recordProgress);
        talkMoodRecordActivity_tv_recordMax = findViewById(R.id.talkMoodRecordActivity_tv_recordMax);
        talkMoodRecordActivity_iv_collect = findViewById(R.id.talkMoodRecordActivity_iv_collect);
        talkMoodRecordActivity_iv_recordPoint = findViewById(R.id.talkMoodRecordActivity_iv_recordPoint);
        talkMoodRecordActivity_ll_recordProgressArea = findViewById(R.id.talkMoodRecordActivity_ll_recordProgressArea);
        talkMoodRecordActivity_slpb_recordProgress = findViewById(R.id.talkMoodRecordActivity_slpb_recordProgress);
        talkMoodRecordActivity_ll_faceSticker = findViewById(R.id.talkMoodRecordActivity_ll_faceSticker);
        talkMoodRecordActivity_rl_bottomArea = findViewById(R.id.talkMoodRecordActivity_rl_bottomArea);
        talkMoodRecordActivity_tv_resourceProgress = findViewById(R.id.talkMoodRecordActivity_tv_resourceProgress);
        talkMoodRecordActivity_tv_downloadingResourceHint = findViewById(R.id.talkMoodRecordActivity_tv_downloadingResourceHint);
        talkMoodRecordActivity_scpb_downloadingResourceProgress = findViewById(R.id.talkMoodRecordActivity_scpb_downloadingResourceProgress);
        talkMoodRecordActivity_iv_recordButton = findViewById(R.id.talkMoodRecordActivity_iv_recordButton);
        talkMoodRecordActivity_mvsv_musicVideoSwitch = findViewById(R.id.talkMoodRecordActivity_mvsv_musicVideoSwitch);      //切换视频
        talkMoodRecordActivity_ll_recordControlArea = findViewById(R.id.talkMoodRecordActivity_ll_recordControlArea);
        getViewConfigurator().configBottomBarLayout(talkMoodRecordActivity_ll_recordControlArea, null, null, null, null);
        talkMoodRecordActivity_ll_rerecord = findViewById(R.id.talkMoodRecordActivity_ll_rerecord);
        talkMoodRecordActivity_ll_volume = findViewById(R.id.talkMoodRecordActivity_ll_volume);
        talkMoodRecordActivity_ll_stop = findViewById(R.id.talkMoodRecordActivity_ll_stop);
        talkMoodRecordActivity_ll_recordHeadsetHint = findViewById(R.id.talkMoodRecordActivity_ll_recordHeadsetHint);
        talkMoodRecordActivity_iv_recordHeadsetHintIcon = findViewById(R.id.talkMoodRecordActivity_iv_recordHeadsetHintIcon);
        talkMoodRecordActivity_tv_recordHeadsetHintDesc = findViewById(R.id.talkMoodRecordActivity_tv_recordHeadsetHintDesc);
        // Pre-record headset hint layout with no anchor and false. onReceivedRecordReset repeats
        // this call, and onReceivedRecordPrepared switches to the stop button with true. Every
        // configurator call in this class passes the same 720 and 900 pair.
        getViewConfigurator().configHeadsetHint(null, talkMoodRecordActivity_ll_recordHeadsetHint, false, 720, 900);
        talkMoodRecordActivity_ll_music = findViewById(R.id.talkMoodRecordActivity_ll_music);
        talkMoodRecordActivity_mtv_musicName = findViewById(R.id.talkMoodRecordActivity_mtv_musicName);
        talkMoodRecordActivity_mtv_musicName.startMarquee();
        talkMoodRecordActivity_ll_exampleArea = findViewById(R.id.talkMoodRecordActivity_ll_exampleArea);
        talkMoodRecordActivity_iv_examplePlayButton = findViewById(R.id.talkMoodRecordActivity_iv_examplePlayButton);
        talkMoodRecordActivity_iv_exampleLoading = findViewById(R.id.talkMoodRecordActivity_iv_exampleLoading);
        talkMoodRecordActivity_v_examplePlaying = findViewById(R.id.talkMoodRecordActivity_v_examplePlaying);
        talkMoodRecordActivity_tv_exampleRemainTime = findViewById(R.id.talkMoodRecordActivity_tv_exampleRemainTime);
        talkMoodRecordActivity_mlv_muteLamp = findViewById(R.id.talkMoodRecordActivity_mlv_muteLamp);
        talkMoodRecordActivity_lv_lyric = findViewById(R.id.talkMoodRecordActivity_lv_lyric);

        // A missing or unreadable font asset throws. The exception is swallowed, so both text
        // views keep their default typeface.
        try {
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Kelson Sans Bold.ttf");
            talkMoodRecordActivity_tv_exampleRemainTime.setTypeface(typeface);
            talkMoodRecordActivity_tv_resourceProgress.setTypeface(typeface);
        } catch (Exception ignored) {
        }
        talkMoodRecordActivity_lv_lyric.setItemDecoration(new MoodRecordLyricViewDecoration());

        // Every clickable view shares mClickListener, which dispatches on the view id. The collect
        // icon is not registered here; onReceivedScriptCollectStatusChanged attaches or detaches
        // its listener depending on the status.
        talkMoodRecordActivity_fl_close.setOnClickListener(mClickListener);            //关闭界面
        talkMoodRecordActivity_ll_exampleArea.setOnClickListener(mClickListener);      //点击示范区域
        talkMoodRecordActivity_iv_recordButton.setOnClickListener(mClickListener);     //点击录音按钮
        talkMoodRecordActivity_ll_rerecord.setOnClickListener(mClickListener);         //点击重录
        talkMoodRecordActivity_ll_volume.setOnClickListener(mClickListener);           //点击音量
        talkMoodRecordActivity_ll_stop.setOnClickListener(mClickListener);             //点击停止
        talkMoodRecordActivity_ll_music.setOnClickListener(mClickListener);             //点击音乐选择
        talkMoodRecordActivity_ll_faceSticker.setOnClickListener(mClickListener);      //点击贴纸
        talkMoodRecordActivity_ll_recordHeadsetHint.setOnClickListener(mClickListener);//点击耳机提示
        talkMoodRecordActivity_mvsv_musicVideoSwitch.setListener(mMusicVideoSwitchListener);//音视频模式切换
    }

    /**************************************************************录音需要用到的点击事件*******************************************/
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        // Clicks that fail the base class interval check are dropped before anything else runs.
        // Every accepted click first dismisses the low-volume popup, passing false, and then
        // forwards to the presenter.
        @Override
        public void onBaseClick(View v) {
            if (!checkClickIntervalAvailable()) {
                return;
            }

            onReceivedDismissLowVolumeHintInstructions(false);
            switch (v.getId()) {
                case R.id.talkMoodRecordActivity_fl_close:
                    mPresenter.handleBackPressed();
                    break;
                case R.id.talkMoodRecordActivity_ll_exampleArea:
                    mPresenter.pauseOrResumeExampleAudio();
                    break;
                case R.id.talkMoodRecordActivity_iv_recordButton:
                    mPresenter.startRecord(false, true);      //点击开始录音
                    break;
                case R.id.talkMoodRecordActivity_ll_rerecord:
                    mPresenter.rerecord();
                    break;
                case R.id.talkMoodRecordActivity_ll_stop:
                    mPresenter.stopRecord(false);
                    break;
                case R.id.talkMoodRecordActivity_ll_music:
                    mPresenter.selectBackgroundMusic();
                    break;
                case R.id.talkMoodRecordActivity_ll_faceSticker:
                    mPresenter.openFaceStickerControl();
                    break;
                case R.id.talkMoodRecordActivity_ll_recordHeadsetHint:
                    // Treats a GONE description as a collapsed hint and asks for it to be shown;
                    // any other visibility asks for it to be dismissed.
                    if (talkMoodRecordActivity_tv_recordHeadsetHintDesc.getVisibility() == View.GONE) {
                        mPresenter.showHeadsetHint();
                    } else {
                        mPresenter.dismissHeadsetHint();
                    }
                    break;
                // Reachable only while onReceivedScriptCollectStatusChanged has attached this
                // listener to the icon, which happens for any status other than 0.
                case R.id.talkMoodRecordActivity_iv_collect:
                    mPresenter.changedCollectStatus();
                    break;
                case R.id.talkMoodRecordActivity_ll_volume:
                    mPresenter.controlVolume();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Position 0 closes video recording and position 1 opens it with true. Any other position is
     * ignored.
     */
    private final MusicVideoSwitchView.MusicVideoSwitchListener mMusicVideoSwitchListener = new MusicVideoSwitchView.MusicVideoSwitchListener() {
        @Override
        public void onStateClicked(int position) {
            if (position == 0) {
                mPresenter.closeVideoRecord();
            } else if (position == 1) {
                mPresenter.openVideoRecord(true);
            }
        }
    };


    /**************************************************************录音需要用到的各种方法**********************************************************/

    @Override
    public void onReceivedDisplayLoadingInstructions() {
        talkMoodRecordActivity_sfl_content.setState(1);
    }

    @Override
    public void onReceivedDismissLoadingInstructions() {
        talkMoodRecordActivity_sfl_content.setState(3);
    }

    //主V资源开始下载时
    @Override
    public void onReceivedResourceDownloadStarted() {
        // Resets the circle, the percent text and the cached percent to 0. It hides the record
        // button until onReceivedResourceDownloadSucceed brings it back.
        talkMoodRecordActivity_scpb_downloadingResourceProgress.setProgress(0L);
        talkMoodRecordActivity_tv_resourceProgress.setText(getResources().getString(R.string.mood_edit_progress_formatter, 0));
        mPreResourceDownloadProgress = 0;
        talkMoodRecordActivity_tv_downloadingResourceHint.setVisibility(View.VISIBLE);
        talkMoodRecordActivity_tv_resourceProgress.setVisibility(View.VISIBLE);
        talkMoodRecordActivity_scpb_downloadingResourceProgress.setVisibility(View.VISIBLE);
        talkMoodRecordActivity_iv_recordButton.setVisibility(View.GONE);
    }


    //主V资源下载进度更新时
    @Override
    public void onReceivedResourceDownloadProgressUpdated(float progress) {
        // Takes progress as a fraction and truncates it to a whole percent. For example, 0.427 ×
        // 100 becomes 42. The text is rewritten only when that percent changes, while the circle
        // bar gets the raw float on every call.
        int iProgress = (int) (progress * 100);
        if (iProgress != mPreResourceDownloadProgress) {
            mPreResourceDownloadProgress = iProgress;
            talkMoodRecordActivity_tv_resourceProgress.setText(getResources().getString(R.string.mood_edit_progress_formatter, iProgress));
        }
        talkMoodRecordActivity_scpb_downloadingResourceProgress.setProgress(progress);
    }

    //主V资源下载成功时
    @Override
    public void onReceivedResourceDownloadSucceed() {
        talkMoodRecordActivity_tv_downloadingResourceHint.setVisibility(View.GONE);
        talkMoodRecordActivity_scpb_downloadingResourceProgress.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the percent text's space in the layout, so neighbouring
        // views do not shift.
        talkMoodRecordActivity_tv_resourceProgress.setVisibility(View.INVISIBLE);
        talkMoodRecordActivity_iv_recordButton.setVisibility(View.VISIBLE);
    }

    //主V切换到音频录制模式
    @Override
    public void onReceivedChange2AudioMode() {
        // Clears mVideoHolder before touching the views, so anything reading it from now on sees
        // audio mode. Both holder areas are removed from whatever parent they currently have.
        MoodVideoRecordHolder holder = mVideoHolder;
        mVideoHolder = null;
        if (holder != null) {
            ViewParent parent = holder.topArea.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(holder.topArea);
            }
            parent = holder.displayArea.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(holder.displayArea);
            }
        }

        talkMoodRecordActivity_fl_root.setBackgroundResource(R.drawable.mood_background);
        talkMoodRecordActivity_iv_recordButton.setImageResource(R.drawable.mood_mode_audio_start);
        // Mode 0 lays out the screen with no top or display area, the same mode
        // onReceivedRecordReset uses when there is no video holder.
        getViewConfigurator().configViews(0, talkMoodRecordActivity_lv_lyric, talkMoodRecordActivity_mlv_muteLamp, null, null, null, talkMoodRecordActivity_ll_exampleArea, talkMoodRecordActivity_ll_music, null, null, 720, 900);
        talkMoodRecordActivity_mvsv_musicVideoSwitch.switchState(0);
        talkMoodRecordActivity_ll_faceSticker.setVisibility(View.GONE);
    }


    @Override
    public void onReceivedChange2VideoMode(long length, int tip_num, int width, boolean noMakeUp) {
        // Only the first switch to video builds the holder and adds its views. Later calls reuse
        // it and only rebind the video view and update the switch.
        if (mVideoHolder == null) {
            MoodVideoRecordHolder holder = mVideoHolder = new MoodVideoRecordHolder(talkMoodRecordActivity_sfl_content, new MoodVideoRecordHolder.Listener() {
                @Override
                public void onTouchFromRightToLeft() {
                    mPresenter.nextFilter();
                }

                @Override
                public void onTouchFromLeftToRight() {
                    mPresenter.preFilter();
                }

                @Override
                public void onFaceStickerClicked() {
                    mPresenter.openFaceStickerControl();
                }

                @Override
                public void onFaceBeautyClicked() {
                    mPresenter.openVideoBeautyFaceControl();
                }

                @Override
                public void onFilterClicked() {
                    mPresenter.openVideoFilterControl();
                }

                @Override
                public void onSwitchCameraClicked() {
                    mPresenter.switchCamera();
                }

                @Override
                public void onVideoAreaClicked() {

                }
            }, tip_num, width);
            talkMoodRecordActivity_sfl_content.addView(holder.topArea);
            // The top area is appended last, and the display area goes to index 0 so it is drawn
            // behind every other child of the content frame.
            talkMoodRecordActivity_sfl_content.addView(holder.displayArea, 0);
            talkMoodRecordActivity_lv_lyric.setTouchBindingView(holder.moodRecordVideoHolder_gv_gesture);
            talkMoodRecordActivity_fl_root.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            talkMoodRecordActivity_iv_recordButton.setImageResource(R.drawable.mood_start_shooting);
            // Mode 5 is the video pre-record layout, the same mode onReceivedRecordReset picks
            // when a video holder exists.
            getViewConfigurator().configViews(5, talkMoodRecordActivity_lv_lyric, talkMoodRecordActivity_mlv_muteLamp, null, holder.topArea, holder.displayArea, talkMoodRecordActivity_ll_exampleArea, talkMoodRecordActivity_ll_music, null, null, 720, 900);

        }
        // Runs on every call, including a reused holder, so the presenter always gets the current
        // video view and the new length.
        mPresenter.bindVideoView(mVideoHolder.videoView, length);
        talkMoodRecordActivity_mvsv_musicVideoSwitch.switchState(1);
        // The sticker entry is shown only when noMakeUp is false; it is not hidden here when
        // noMakeUp is true.
        if (!noMakeUp) {
            talkMoodRecordActivity_ll_faceSticker.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedSelectingFilterChanged(MoodVideoFilterEntity info) {
        if (info == null) {
            return;
        }
        MoodVideoRecordHolder holder = mVideoHolder;
        if (holder != null) {
            holder.animationFilterName(info.nameStringRes);
        }
    }

    @Override
    protected void onReceivedVideoParamDialogOpened(boolean visible) {
        MoodVideoRecordHolder holder = mVideoHolder;
        if (holder != null) {
            holder.changeControlAreaState(2);
        }
        if (!visible) {
            talkMoodRecordActivity_lv_lyric.setVisibility(View.GONE);
            talkMoodRecordActivity_ll_exampleArea.setVisibility(View.GONE);
            talkMoodRecordActivity_ll_music.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onReceivedVideoParamDialogClosed(boolean visible) {
        MoodVideoRecordHolder holder = mVideoHolder;
        if (holder != null) {
            holder.changeControlAreaState(visible ? 1 : 0);
        }
        if (!visible) {
            talkMoodRecordActivity_lv_lyric.setVisibility(View.VISIBLE);
            talkMoodRecordActivity_ll_exampleArea.setVisibility(View.VISIBLE);
            talkMoodRecordActivity_ll_music.setVisibility(View.VISIBLE);
        }
    }


    //示例音频加载中
    @Override
    public void onReceivedExampleAudioLoading() {
        // While the example loads, only the loading icon is visible among the four example
        // indicators.
        talkMoodRecordActivity_iv_exampleLoading.setVisibility(View.VISIBLE);
        talkMoodRecordActivity_v_examplePlaying.setVisibility(View.GONE);
        talkMoodRecordActivity_tv_exampleRemainTime.setVisibility(View.GONE);
        talkMoodRecordActivity_iv_examplePlayButton.setVisibility(View.GONE);
    }

    //播放示例开始
    @Override
    public void onReceivedExampleAudioStarted(int duration) {
        // Starts the frame animation only when the playing view's background is an
        // AnimationDrawable. The duration in milliseconds is truncated to whole seconds, so 12750
        // shows 12.
        talkMoodRecordActivity_iv_exampleLoading.setVisibility(View.GONE);
        talkMoodRecordActivity_iv_examplePlayButton.setVisibility(View.GONE);
        talkMoodRecordActivity_v_examplePlaying.setVisibility(View.VISIBLE);
        talkMoodRecordActivity_tv_exampleRemainTime.setVisibility(View.VISIBLE);
        Drawable background = talkMoodRecordActivity_v_examplePlaying.getBackground();
        if (background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).start();
        }
        mPreExampleTime = duration / 1000;
        talkMoodRecordActivity_tv_exampleRemainTime.setText(getResources().getString(R.string.room_time_formatter, mPreExampleTime));
    }


    //示例音频暂停
    @Override
    public void onReceivedExampleAudioPaused() {
        // On pause the play button replaces the playing indicator and the timer, and the frame
        // animation stops.
        talkMoodRecordActivity_iv_exampleLoading.setVisibility(View.GONE);
        talkMoodRecordActivity_v_examplePlaying.setVisibility(View.GONE);
        talkMoodRecordActivity_tv_exampleRemainTime.setVisibility(View.GONE);
        talkMoodRecordActivity_iv_examplePlayButton.setVisibility(View.VISIBLE);
        Drawable background = talkMoodRecordActivity_v_examplePlaying.getBackground();
        if (background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).stop();
        }
    }

    //示例音频停止
    @Override
    public void onReceivedExampleAudioStopped() {
        // On stop all four example indicators are hidden, including the play button.
        talkMoodRecordActivity_iv_exampleLoading.setVisibility(View.GONE);
        talkMoodRecordActivity_v_examplePlaying.setVisibility(View.GONE);
        talkMoodRecordActivity_tv_exampleRemainTime.setVisibility(View.GONE);
        talkMoodRecordActivity_iv_examplePlayButton.setVisibility(View.GONE);
        Drawable background = talkMoodRecordActivity_v_examplePlaying.getBackground();
        if (background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).stop();
        }
    }

    //示例剩余时间显示
    @Override
    public void onReceivedExampleAudioRemainProgressChanged(int duration) {
        // Uses the same millisecond-to-second truncation as the start callback, and the text
        // changes only when the whole second changes. For example, 9990 and 9001 both give 9, so
        // the second call does nothing.
        int time = duration / 1000;
        if (mPreExampleTime != time) {
            mPreExampleTime = time;
            talkMoodRecordActivity_tv_exampleRemainTime.setText(getResources().getString(R.string.room_time_formatter, time));
        }
    }

    //重置为最初的状态
    @Override
    public void onResetToInitialStatus() {
        // Hides everything tied to a loaded script and clears the lyrics. It then puts the content
        // frame into state 1, the loading callback's value, until new script information arrives.
        talkMoodRecordActivity_ll_music.setVisibility(View.GONE);
        talkMoodRecordActivity_ll_exampleArea.setVisibility(View.GONE);
        talkMoodRecordActivity_mlv_muteLamp.setVisibility(View.GONE);
        talkMoodRecordActivity_lv_lyric.clear();
        talkMoodRecordActivity_ll_titleArea.setVisibility(View.GONE);
        talkMoodRecordActivity_slpb_recordProgress.setVisibility(View.GONE);
        talkMoodRecordActivity_rl_bottomArea.setVisibility(View.GONE);
        talkMoodRecordActivity_sfl_content.setState(1);
    }


    //主V收到脚本信息
    @Override
    public void onReceivedScriptInformation(String title, NewLyricInfo info, boolean showPersonalCollectionButton) {
        // Reuses onReceivedRecordReset to build the pre-record layout for the new lyrics. It then
        // shows the title and bottom areas and sets state 3, the value the dismiss-loading
        // callback uses.
        talkMoodRecordActivity_tv_title.setText(title);
        onReceivedRecordReset(info, showPersonalCollectionButton);
        talkMoodRecordActivity_ll_titleArea.setVisibility(View.VISIBLE);
        talkMoodRecordActivity_rl_bottomArea.setVisibility(View.VISIBLE);
        talkMoodRecordActivity_sfl_content.setState(3);
    }

    //主V请求脚本信息失败
    @Override
    public void onReceivedRequestScriptInformationFailed() {
        // State 2 is what the retry listener set in initViews is attached to.
        talkMoodRecordActivity_sfl_content.setState(2);
    }

    //主V收藏的按钮改变时
    @Override
    public void onReceivedScriptCollectStatusChanged(int collectStatus) {
        // Status 0 hides the icon and detaches its listener. Status 2 uses the collected image,
        // and any other value uses the uncollected image; in both of those cases the icon becomes
        // visible and clickable.
        if (collectStatus == 0) {
            talkMoodRecordActivity_iv_collect.setVisibility(View.GONE);
            talkMoodRecordActivity_iv_collect.setOnClickListener(null);
            return;
        }
        if (collectStatus == 2) {
            talkMoodRecordActivity_iv_collect.setImageResource(R.drawable.mood_script_collected_public);
        } else {
            talkMoodRecordActivity_iv_collect.setImageResource(R.drawable.mood_script_collect_public);
        }
        talkMoodRecordActivity_iv_collect.setVisibility(View.VISIBLE);
        talkMoodRecordActivity_iv_collect.setOnClickListener(mClickListener);
    }

    /**
     * Switches from the pre-record layout to the recording layout. It sets up the time texts and
     * progress bar, chooses the layout mode, and adds or removes the score holder depending on
     * whether notes are given. It also configures the lyrics and the lead-in countdown, and swaps
     * the pre-record buttons for the record controls.
     */
    @Override
    public void onReceivedRecordPrepared(String workName, MidiNote[] notes, MoodRecordProportion[] proportion, int firstLineIndex, NewLyricInfo lyricInfo,
                                         int lyricStartMillis, int totalDuration, int lastStartMillis, boolean showScoreView) {
        talkMoodRecordActivity_ll_exampleArea.setVisibility(View.GONE);
        talkMoodRecordActivity_ll_music.setVisibility(View.GONE);
        // Starting text comes from where the lyrics begin. For example, lyricStartMillis 65000
        // gives 65 seconds, and the total length uses the same truncation. The red point stays
        // invisible until onReceivedRecordStarted.
        mPreProgressTimeNumber = lyricStartMillis / 1000;
        talkMoodRecordActivity_tv_recordProgress.setText(TimeFormat.formatDuration(mPreProgressTimeNumber));
        talkMoodRecordActivity_tv_recordMax.setText(TimeFormat.formatDuration(totalDuration / 1000));
        talkMoodRecordActivity_iv_recordPoint.setVisibility(View.INVISIBLE);
        talkMoodRecordActivity_ll_recordProgressArea.setVisibility(View.VISIBLE);
        talkMoodRecordActivity_slpb_recordProgress.config(totalDuration, lyricStartMillis, lastStartMillis);
        talkMoodRecordActivity_slpb_recordProgress.setVisibility(View.VISIBLE);

        View topArea = null;
        View displayArea = null;
        int topDispAreaMode;
        MoodVideoRecordHolder videoRecordHolder = mVideoHolder;
        if (videoRecordHolder != null) {
            videoRecordHolder.changeControlAreaState(2);
            // Mode choice: video with notes is 6, video without notes is 7, audio with notes is 3,
            // and audio without notes is 4.
            topDispAreaMode = notes == null ? 7 : 6;
            topArea = videoRecordHolder.topArea;
            displayArea = videoRecordHolder.displayArea;
        } else {
            if (notes != null) {
                topDispAreaMode = 3;
            } else {
                topDispAreaMode = 4;
            }
        }
        // Without notes the score holder is removed, and every translation it may have set through
        // onMidiBottomChanged is reset to 0. The progress bar draws its own background again, and
        // the presenter is told there is no score area.
        if (notes == null) {//当不显示分数区域时
            MoodRecordScoreHolder scoreHolder = mScoreHolder;
            if (scoreHolder != null) {
                scoreHolder.remove();
                mScoreHolder = null;
            }
            talkMoodRecordActivity_slpb_recordProgress.setTranslationY(0);
            talkMoodRecordActivity_ll_recordProgressArea.setTranslationY(0);
            if (topArea != null && displayArea != null) {
                topArea.setTranslationY(0);
                displayArea.setTranslationY(0);
            }
            talkMoodRecordActivity_lv_lyric.setTranslationY(0);
            talkMoodRecordActivity_mlv_muteLamp.setTranslationY(0);
            talkMoodRecordActivity_slpb_recordProgress.setDrawBackground(true);
            mPresenter.setScoreAreaNone();
            getViewConfigurator().configViews(topDispAreaMode, talkMoodRecordActivity_lv_lyric, talkMoodRecordActivity_mlv_muteLamp, null, topArea, displayArea, talkMoodRecordActivity_ll_exampleArea, talkMoodRecordActivity_ll_music, null, null, 720, 900);
        } else {
            // In audio mode the score callback never moves the lyric view or the mute lamp, so any
            // offset left over from an earlier video layout is cleared here.
            if (topArea == null || displayArea == null) {
                talkMoodRecordActivity_lv_lyric.setTranslationY(0);
                talkMoodRecordActivity_mlv_muteLamp.setTranslationY(0);
            }
            MoodRecordScoreHolder scoreHolder = mScoreHolder;
            if (scoreHolder == null) {
                // The score holder is created and added once and then reused by later prepares;
                // init runs on every prepare. The boolean passed is true when there is no video
                // holder.
                mScoreHolder = scoreHolder = new MoodRecordScoreHolder(getLayoutInflater(), talkMoodRecordActivity_sfl_content, mVideoHolder == null, false, new MoodRecordScoreHolder.MoodRecordScoreHolderListener() {
                    @Override
                    public void onMidiBottomChanged(int scoreViewHeight, int topMargin, int midiBottom) {
                        View topArea = null;
                        View displayArea = null;
                        MoodVideoRecordHolder videoRecordHolder = mVideoHolder;
                        if (videoRecordHolder != null) {
                            topArea = videoRecordHolder.topArea;
                            displayArea = videoRecordHolder.displayArea;
                        }
                        if (topArea != null && displayArea != null) {
                            // Shifts the video areas, lyrics and lamp down by the space the score
                            // view takes above them. For example, midiBottom 400 and topMargin 120
                            // give a shift of 280 px. These views move only in video mode.
                            float translationY = midiBottom - topMargin;
                            topArea.setTranslationY(translationY);
                            displayArea.setTranslationY(translationY);
                            talkMoodRecordActivity_lv_lyric.setTranslationY(translationY);
                            talkMoodRecordActivity_mlv_muteLamp.setTranslationY(translationY);
                        }
                        // Puts the bar's bottom edge at midiBottom and the progress text area's
                        // top at midiBottom. For example, an 8 px bar with midiBottom 400 sits at
                        // 392.
                        talkMoodRecordActivity_slpb_recordProgress.setTranslationY(midiBottom - talkMoodRecordActivity_slpb_recordProgress.getHeight());
                        talkMoodRecordActivity_ll_recordProgressArea.setTranslationY(midiBottom);
                    }

                    @Override
                    public void onExpandStatusChanged(boolean expand, boolean showScoreDetail) {
                        // Showing the score detail closes the low-volume popup. An expanded score
                        // area turns off the bar's own background, and a shrunk one turns it back
                        // on; both tell the presenter whether video mode is active.
                        if (showScoreDetail) {
                            onReceivedDismissLowVolumeHintInstructions(false);
                        }
                        if (expand) {
                            mPresenter.setScoreAreaExpand(mVideoHolder != null);
                            talkMoodRecordActivity_slpb_recordProgress.setDrawBackground(false);
                        } else {
                            mPresenter.setScoreAreaShrink(mVideoHolder != null);
                            talkMoodRecordActivity_slpb_recordProgress.setDrawBackground(true);
                        }
                    }
                });
                scoreHolder.add();
            }
            scoreHolder.init(notes, proportion, firstLineIndex, workName, showScoreView);
            getViewConfigurator().configViews(topDispAreaMode, talkMoodRecordActivity_lv_lyric, talkMoodRecordActivity_mlv_muteLamp, null, topArea, displayArea, talkMoodRecordActivity_ll_exampleArea, talkMoodRecordActivity_ll_music, null, null, 720, 900);
        }


        if (lyricInfo != null) {
            talkMoodRecordActivity_lv_lyric.config(lyricInfo, lyricStartMillis, false, -1, -1);
            ArrayList<NewLrcSentence> sentences = lyricInfo.getSentences();
            if (sentences.size() > 0) {
                NewLrcSentence sentence = sentences.get(0);
                // Countdown before the first sentence: the length is at most 3000 ms, the count at
                // most 3, and start is where the countdown begins. For example, a first sentence
                // at 7500 gives 3000, 3 and 4500. At 2400 it gives 2400, 2 and 0, and at 800 it
                // gives 800, 0 and 0. A null first sentence counts as 0.
                int delayed = sentence == null ? 0 : sentence.getStartTime();
                //第一句前最多 3 秒的倒数
                int firstThreeSecDurationMillis = Math.min(3000, delayed);
                int firstThreeSecCount = Math.min(3, delayed / 1000);
                int start = delayed > firstThreeSecDurationMillis ? delayed - firstThreeSecDurationMillis : 0;
                talkMoodRecordActivity_mlv_muteLamp.config(firstThreeSecDurationMillis, lyricStartMillis,
                        firstThreeSecCount, start);
                talkMoodRecordActivity_mlv_muteLamp.setVisibility(View.VISIBLE);
            }
        }
        // Recording uses font_normal, while onReceivedRecordReset switches back to font_typical.
        talkMoodRecordActivity_lv_lyric.updateTextSize(getResources().getDimensionPixelSize(R.dimen.font_normal));
        talkMoodRecordActivity_lv_lyric.requestLayout();

        talkMoodRecordActivity_iv_recordButton.setVisibility(View.GONE);
        talkMoodRecordActivity_ll_faceSticker.setVisibility(View.GONE);
        talkMoodRecordActivity_mvsv_musicVideoSwitch.setVisibility(View.GONE);
        talkMoodRecordActivity_iv_collect.setVisibility(View.GONE);
        talkMoodRecordActivity_ll_recordControlArea.setVisibility(View.VISIBLE);
        // The headset hint is now laid out against the stop button with true, instead of the
        // unanchored pre-record layout.
        getViewConfigurator().configHeadsetHint(talkMoodRecordActivity_ll_stop, talkMoodRecordActivity_ll_recordHeadsetHint, true, 720, 900);
    }

    @Override
    public void onReceivedRecordStarted() {
        // The red record point was set to INVISIBLE by the prepare and reset callbacks and appears
        // only here.
        talkMoodRecordActivity_iv_recordPoint.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedRecordReset(NewLyricInfo info, boolean showPersonalCollectionButton) {
        // Returns to the pre-record layout. It removes and clears the score holder, hides the
        // recording controls, and brings back the start button, the mode switch and the lyrics
        // from time 0.
        onReceivedDismissLowVolumeHintInstructions(false);
        talkMoodRecordActivity_ll_recordProgressArea.setVisibility(View.GONE);
        talkMoodRecordActivity_iv_recordPoint.setVisibility(View.INVISIBLE);
        talkMoodRecordActivity_slpb_recordProgress.setVisibility(View.GONE);
        talkMoodRecordActivity_mlv_muteLamp.setVisibility(View.GONE);
        talkMoodRecordActivity_ll_recordControlArea.setVisibility(View.GONE);
        MoodRecordScoreHolder scoreHolder = mScoreHolder;
        if (scoreHolder != null) {
            scoreHolder.remove();
        }
        mScoreHolder = null;
        getViewConfigurator().configHeadsetHint(null, talkMoodRecordActivity_ll_recordHeadsetHint, false, 720, 900);
        talkMoodRecordActivity_ll_exampleArea.setVisibility(View.VISIBLE);
        talkMoodRecordActivity_ll_music.setVisibility(View.VISIBLE);
        talkMoodRecordActivity_iv_recordButton.setVisibility(View.VISIBLE);
        talkMoodRecordActivity_mvsv_musicVideoSwitch.setVisibility(View.VISIBLE);
        talkMoodRecordActivity_lv_lyric.config(info, 0, false, -1, -1);
        // Overrides the VISIBLE set a few lines above, so the example area finally depends only on
        // showPersonalCollectionButton.
        if (showPersonalCollectionButton) {
            talkMoodRecordActivity_ll_exampleArea.setVisibility(View.VISIBLE);
        } else {
            talkMoodRecordActivity_ll_exampleArea.setVisibility(View.GONE);
        }
        talkMoodRecordActivity_lv_lyric.updateTextSize(getResources().getDimensionPixelSize(R.dimen.font_typical));

        // Mode 0 for audio, or mode 5 with the face sticker entry shown when a video holder
        // exists, matching the layouts the mode-change callbacks apply.
        int topDispAreaMode = 0;
        View topArea = null;
        View displayArea = null;
        MoodVideoRecordHolder videoRecordHolder = mVideoHolder;
        if (videoRecordHolder != null) {
            videoRecordHolder.changeControlAreaState(0);
            topArea = videoRecordHolder.topArea;
            displayArea = videoRecordHolder.displayArea;
            topDispAreaMode = 5;
            talkMoodRecordActivity_ll_faceSticker.setVisibility(View.VISIBLE);
        }
        getViewConfigurator().configViews(topDispAreaMode, talkMoodRecordActivity_lv_lyric, talkMoodRecordActivity_mlv_muteLamp, null, topArea, displayArea, talkMoodRecordActivity_ll_exampleArea, talkMoodRecordActivity_ll_music, null, null, 720, 900);
        onReceivedDismissLowVolumeHintInstructions(false);
    }


    @Override
    public void onRecordProgressUpdated(int currentTime, boolean isPercentage) {
        if (isPercentage) {
            talkMoodRecordActivity_slpb_recordProgress.setProgress(currentTime);
        } else {
            int time = currentTime / 1000;
            if (time == mPreProgressTimeNumber) {
                return;
            }
            mPreProgressTimeNumber = time;
            talkMoodRecordActivity_tv_recordProgress.setText(TimeFormat.formatDuration(time));
        }
    }

    @Override
    public void onRecordAccompanyProgressUpdated(int currentTime) {
        talkMoodRecordActivity_mlv_muteLamp.setProgress(currentTime);
        talkMoodRecordActivity_lv_lyric.updateProgress(currentTime, false);
    }

    @Override
    public void onReceivedOpenVolumeControlDialogInstructions(boolean useFileLv, boolean hasReverberation, MoodRecordAudioConsole console, HeadsetStatusBroadcastReceiver receiver, MoodReverberationDialog.MooReverberationDialogListener listener) {
        onReceivedCloseVolumeControlDialogInstructions();
        mRecordTuneDialogWithManage = DialogHint.make(mReverberationDialog = MoodReverberationDialog.make(this, console, receiver, useFileLv, hasReverberation, listener));
        mRecordTuneDialogWithManage.show();
    }

    @Override
    public void onReceivedCloseVolumeControlDialogInstructions() {
        DialogHint recordTuneDialogWithManage = mRecordTuneDialogWithManage;
        if (recordTuneDialogWithManage != null && recordTuneDialogWithManage.isShowing()) {
            recordTuneDialogWithManage.dismiss();
            mRecordTuneDialogWithManage = null;
            mReverberationDialog = null;
        }
    }

    @Override
    public void onReceivedHeadsetStatusChanged(boolean exists, boolean playback, boolean recording, boolean bluetooth, boolean detected, int imgResId, int strResId) {
        talkMoodRecordActivity_iv_recordHeadsetHintIcon.setImageResource(imgResId);
        talkMoodRecordActivity_tv_recordHeadsetHintDesc.setText(strResId);
        talkMoodRecordActivity_ll_recordHeadsetHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedSelectedMusicChanged(String musicName) {
        if (musicName != null
                && musicName.length() > 0) {
            talkMoodRecordActivity_mtv_musicName.setText(musicName);
        } else {
            talkMoodRecordActivity_mtv_musicName.setText(R.string.mood_record_select_music);
        }
        talkMoodRecordActivity_ll_music.setVisibility(View.VISIBLE);
    }

    /**
     * This and the three score callbacks below forward to the score holder only when one exists.
     * In layouts without notes the score events are dropped.
     */
    @Override
    public void onReceivedRecordPointScore(float currentTime, float totalTime, float percentage, int animId, boolean animated) {
        MoodRecordScoreHolder scoreHolder = mScoreHolder;
        if (scoreHolder != null) {
            scoreHolder.showPointScore(currentTime, totalTime, percentage, animId, animated);
        }
    }

    @Override
    public void onReceivedRecordLineScore(MoodConfig.RecordLineScore lineScore, int animId, int count) {
        MoodRecordScoreHolder scoreHolder = mScoreHolder;
        if (scoreHolder != null) {
            scoreHolder.showLineScore(lineScore, animId, count);
        }
    }

    @Override
    public void onReceivedRecordSkillCount(MoodConfig.RecordSingSkill skill, int count) {
        MoodRecordScoreHolder scoreHolder = mScoreHolder;
        if (scoreHolder != null) {
            scoreHolder.showSkillCount(skill, count);
        }
    }

    @Override
    public void onReceivedRecordSkillScore(int startsCount, int score) {
        MoodRecordScoreHolder scoreHolder = mScoreHolder;
        if (scoreHolder != null) {
            scoreHolder.appendScore(startsCount, score);
        }
    }

    @Override
    public void onReceivedShowHeadsetHint() {
        pauseCurrentHeadsetHintAnimator();
        talkMoodRecordActivity_tv_recordHeadsetHintDesc.setVisibility(View.VISIBLE);
        int width = talkMoodRecordActivity_tv_recordHeadsetHintDesc.getWidth();
        if (width <= 0) {
            //尚未测量宽度，等待布局完成后再播放动画
            isWaitingShowHeadsetHint = true;
            talkMoodRecordActivity_tv_recordHeadsetHintDesc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver viewTreeObserver = talkMoodRecordActivity_tv_recordHeadsetHintDesc.getViewTreeObserver();
                    // A later show or dismiss has cleared the flag, so this stale listener removes
                    // itself without animating.
                    if (!isWaitingShowHeadsetHint) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                        return;
                    }
                    if (talkMoodRecordActivity_tv_recordHeadsetHintDesc.getWidth() > 0) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                        showHeadsetHint(talkMoodRecordActivity_tv_recordHeadsetHintDesc.getWidth());
                    }
                }
            });
        } else {
            showHeadsetHint(width);
        }
    }

    @Override
    public void onReceivedDismissHeadsetHint() {
        pauseCurrentHeadsetHintAnimator();
        int width = talkMoodRecordActivity_tv_recordHeadsetHintDesc.getWidth();
        if (width <= 0) {
            talkMoodRecordActivity_tv_recordHeadsetHintDesc.setVisibility(View.GONE);
        } else {
            dismissHeadsetHint(width);
        }
    }

    @Override
    public void onReceivedShowLowVolumeHintInstructions(int showTime) {
        // The low-volume popup is anchored to the volume button and kept for showTime, as passed
        // in.
        showLowVolumePopup(talkMoodRecordActivity_ll_volume, showTime);
    }

    @Override
    public void onReceivedDismissLowVolumeHintInstructions(boolean needCancelFilterText) {
        dismissLowVolumePopup(needCancelFilterText);
    }

    /**
     * Slides the container in from an offset equal to the text width plus the container's end
     * padding, minus the text's start padding. For example, 200 + 12 − 8 gives 204, and the
     * container moves from 204 to 0 over 330 ms. The offset is applied before start so the
     * container is already off to the side.
     */
    private void showHeadsetHint(int width) {
        float start = width + talkMoodRecordActivity_ll_recordHeadsetHint.getPaddingEnd()
                - talkMoodRecordActivity_tv_recordHeadsetHintDesc.getPaddingStart();
        talkMoodRecordActivity_ll_recordHeadsetHint.setTranslationX(start);
        ObjectAnimator animator = ObjectAnimator.ofFloat(talkMoodRecordActivity_ll_recordHeadsetHint, "translationX", start, 0);
        animator.setDuration(330);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        mHeadsetHintAnimator = animator;
    }

    /**
     * Slides from the current translation, so a show halted partway continues from where it
     * stopped, out to the same offset showHeadsetHint starts from. At the end the translation goes
     * back to 0 and the text is hidden, so only the icon remains in place.
     */
    private void dismissHeadsetHint(int width) {
        float end = width + talkMoodRecordActivity_ll_recordHeadsetHint.getPaddingEnd()
                - talkMoodRecordActivity_tv_recordHeadsetHintDesc.getPaddingStart();
        ObjectAnimator animator = ObjectAnimator.ofFloat(talkMoodRecordActivity_ll_recordHeadsetHint, "translationX",
                talkMoodRecordActivity_ll_recordHeadsetHint.getTranslationX(), end);
        animator.setDuration(330);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                talkMoodRecordActivity_ll_recordHeadsetHint.setTranslationX(0);
                talkMoodRecordActivity_tv_recordHeadsetHintDesc.setVisibility(View.GONE);
            }
        });
        animator.start();
        mHeadsetHintAnimator = animator;
    }

    /**
     * Clears the waiting flag so a pending layout listener gives up. Listeners are removed before
     * pausing, so an older dismiss cannot later run its end step. The paused animator leaves the
     * container at its current translation, which dismissHeadsetHint then starts from.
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


}
