package com.pelnoren.chunk.controller.activity.vocal.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.media.v55.MediaPlayListener;
import com.pelnoren.chunk.media.v55.MediaPlayerManager;
import com.pelnoren.chunk.media.v55.PlayConfig;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Video player of a vocal lesson: a 16:9 picture with a play/pause button in the middle and a
 * seek bar with the played and total time below it. It plays through the shared
 * {@link MediaPlayerManager}, like {@link VocalAudioView}, and tells its
 * {@link VocalViewMediaListener} when it starts or completes so other players can pause. While it
 * plays it keeps the screen of the activity it was given on.
 */
public class VocalVideoView extends FrameLayout implements MediaPlayListener, TextureView.SurfaceTextureListener {
    private static final String TAG = VocalVideoView.class.getSimpleName();

    private final TextureView mTextureView;
    private final ImageView mImageViewPlayPause;
    private final ImageView mImageViewLoading;
    private final SeekBar mSeekBar;
    private final BaseTextView mTextViewDuration;
    private final BaseTextView mTextViewTotalTime;
    private final RotateAnimation rotationAnimation;

    private Surface mSurface;
    private MediaPlayerManager playerManager;
    private WeakReference<Activity> mActivityReference;
    private VocalViewMediaListener vocalViewMediaListener;

    private String url;

    /**
     * Whether playback was ever started, whether the player reported the media prepared, and
     * whether it is playing now.
     */
    private boolean isStarted;
    private boolean isPrepared;
    private boolean isPlaying;
    private boolean isSeeking;

    /**
     * Total and played length in seconds; the seek bar counts whole seconds.
     */
    private int totalTime;
    private int duration;

    private final OnBaseClickListener baseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (vocalViewMediaListener != null) {
                vocalViewMediaListener.onStartClick(hashCode());
            }
            if (playerManager == null) {
                playerManager = MediaPlayerManager.ins();
                playerManager.setPlayConfig(new PlayConfig(50, 1));
            }
            if (!isStarted) {
                isStarted = true;
                showLoading(true);
                mSeekBar.setEnabled(false);
                playerManager.play(url, String.valueOf(hashCode()), mSurface, 0, hashCode(), false);
            } else if (isPrepared) {
                if (isPlaying) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                mTextViewDuration.setText(getTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Progress reports are dropped while the thumb is dragged.
            isSeeking = true;
            if (vocalViewMediaListener != null) {
                vocalViewMediaListener.onStartClick(hashCode());
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeeking = false;
            if (isPrepared && playerManager != null
                    && playerManager.seekPlayback(url, String.valueOf(hashCode()), seekBar.getProgress() * 1000)) {
                showLoading(true);
            }
        }
    };

    public VocalVideoView(Context context) {
        this(context, null);
    }

    public VocalVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VocalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);

        int dp5 = DipPxConversion.dip2px(context, 5);
        int dp10 = DipPxConversion.dip2px(context, 10);
        int dp45 = DipPxConversion.dip2px(context, 45);

        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mImageViewLoading = new ImageView(context);
        mImageViewLoading.setImageResource(R.drawable.course_audio_loading);
        mImageViewLoading.setVisibility(GONE);
        addView(mImageViewLoading, new LayoutParams(dp45, dp45, Gravity.CENTER));

        mImageViewPlayPause = new ImageView(context);
        mImageViewPlayPause.setImageResource(R.drawable.course_audio_play);
        mImageViewPlayPause.setOnClickListener(baseClickListener);
        addView(mImageViewPlayPause, new LayoutParams(dp45, dp45, Gravity.CENTER));

        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setPadding(dp10, dp5, dp10, dp5);

        mTextViewDuration = buildTimeText(context);
        bottomBar.addView(mTextViewDuration, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mSeekBar = new SeekBar(context);
        mSeekBar.setEnabled(false);
        mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        bottomBar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mTextViewTotalTime = buildTimeText(context);
        bottomBar.addView(mTextViewTotalTime, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        rotationAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotationAnimation.setDuration(1000);
        rotationAnimation.setRepeatCount(Animation.INFINITE);
        rotationAnimation.setInterpolator(new LinearInterpolator());

        mTextViewDuration.setText(getTime(0));
        mTextViewTotalTime.setText(getTime(0));
    }

    private static BaseTextView buildTimeText(Context context) {
        BaseTextView textView = new BaseTextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(Color.WHITE);
        return textView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The picture area keeps a 16:9 shape whatever height the parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MediaPlayerManager.ins().registerPlayListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (isStarted && playerManager != null) {
            playerManager.stopPlayback();
        }
        isStarted = false;
        isPrepared = false;
        isPlaying = false;
        keepScreenOn(false);
        MediaPlayerManager.ins().unRegisterPlayListener(this);
        super.onDetachedFromWindow();
    }

    public void setData(String url) {
        this.url = url;
    }

    public void setActivity(Activity activity) {
        mActivityReference = new WeakReference<>(activity);
    }

    public void setVocalViewMediaListener(VocalViewMediaListener vocalViewMediaListener) {
        this.vocalViewMediaListener = vocalViewMediaListener;
    }

    public void pause() {
        LogUtil.d(TAG, "VocalVideoView.pause " + hashCode());
        if (isPrepared && isPlaying) {
            pausePlayback();
        }
    }

    private void pausePlayback() {
        isPlaying = false;
        if (playerManager != null) {
            playerManager.pausePlayback(url, String.valueOf(hashCode()), hashCode());
        }
        mImageViewPlayPause.setImageResource(R.drawable.course_audio_play);
        mImageViewPlayPause.setVisibility(VISIBLE);
        keepScreenOn(false);
    }

    private void resumePlayback() {
        isPlaying = true;
        // From the end of the bar playback starts over.
        int startAt = mSeekBar.getProgress() >= mSeekBar.getMax() ? 0 : mSeekBar.getProgress() * 1000;
        if (playerManager != null) {
            playerManager.resumePlayback(url, String.valueOf(hashCode()), mSurface, startAt, hashCode(), false);
        }
        mImageViewPlayPause.setImageResource(R.drawable.course_audio_pause);
        keepScreenOn(true);
    }

    private void keepScreenOn(boolean on) {
        Activity activity = mActivityReference == null ? null : mActivityReference.get();
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void showLoading(boolean show) {
        if (show) {
            mImageViewLoading.setVisibility(VISIBLE);
            mImageViewLoading.startAnimation(rotationAnimation);
        } else {
            mImageViewLoading.clearAnimation();
            mImageViewLoading.setVisibility(GONE);
        }
    }

    private String getTime(int time) {
        return String.format(Locale.getDefault(), "%02d:%02d", time / 60, time % 60);
    }

    private void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Task(1, (task, type, obj) -> runnable.run()).postToUI();
        }
    }

    //------------------------------------------------------------------ surface

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (isStarted && playerManager != null) {
            playerManager.setSurface(mSurface, url, String.valueOf(hashCode()));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        if (isStarted && playerManager != null) {
            playerManager.surfaceDestroy(String.valueOf(hashCode()), url, hashCode());
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }

    //------------------------------------------------------------------ player callbacks

    @Override
    public void onCurrentMediaInfoChange(String urlTag, String url) {
    }

    /**
     * States as the audio view reads them: -1/-2 error, 1/3 loading, 2 prepared (duration in
     * seconds and the picture size as extras), 4 playing, 5 paused, 7 completed.
     */
    @Override
    public void onPlayStateChange(String urlTag, String videoUrl, int playState, int bufferState, Object... args) {
        if (!TextUtils.equals(url, videoUrl)) {
            return;
        }
        if (playState == -2 || playState == -1) {
            runOnUi(this::playError);
        } else if (playState == 1 || playState == 3) {
            runOnUi(() -> showLoading(true));
        } else if (playState == 2) {
            if (!CollectionUtils.isEmpty(args) && args.length >= 1 && args[0] instanceof Integer) {
                final int time = (Integer) args[0];
                runOnUi(() -> prepared(time));
            }
        } else if (playState == 4) {
            runOnUi(() -> {
                isPlaying = true;
                showLoading(false);
                mImageViewPlayPause.setImageResource(R.drawable.course_audio_pause);
                keepScreenOn(true);
            });
        } else if (playState == 5) {
            runOnUi(() -> {
                if (isPlaying) {
                    isPlaying = false;
                    mImageViewPlayPause.setImageResource(R.drawable.course_audio_play);
                    keepScreenOn(false);
                }
            });
        } else if (playState == 7) {
            runOnUi(this::complete);
        }
    }

    private void prepared(int time) {
        totalTime = time;
        isPrepared = true;
        showLoading(false);
        mSeekBar.setMax(Math.max(totalTime, 1));
        mSeekBar.setEnabled(true);
        mTextViewTotalTime.setText(getTime(totalTime));
    }

    private void playError() {
        showLoading(false);
        if (!isPrepared) {
            isStarted = false;
            if (playerManager != null) {
                playerManager.stopPlayback();
            }
        }
        isPlaying = false;
        mImageViewPlayPause.setImageResource(R.drawable.course_audio_play);
        keepScreenOn(false);
    }

    private void complete() {
        isPlaying = false;
        duration = mSeekBar.getMax();
        mSeekBar.setProgress(mSeekBar.getMax());
        mTextViewDuration.setText(getTime(duration));
        mImageViewPlayPause.setImageResource(R.drawable.course_audio_play);
        mImageViewPlayPause.setVisibility(VISIBLE);
        keepScreenOn(false);
        if (vocalViewMediaListener != null) {
            vocalViewMediaListener.onComplete(hashCode());
        }
    }

    @Override
    public void onProgressChange(String urlTag, String videoUrl, int cache, int total, int duration, int percent) {
        if (isSeeking || !TextUtils.equals(url, videoUrl)) {
            return;
        }
        runOnUi(() -> {
            this.duration = duration;
            mSeekBar.setProgress(duration);
            mTextViewDuration.setText(getTime(duration));
        });
    }

    @Override
    public void onSeekResult(String urlTag, String videoUrl, int seekPosition, boolean result) {
        if (result && TextUtils.equals(url, videoUrl)) {
            runOnUi(() -> showLoading(false));
        }
    }

    @Override
    public void onCacheProgressChange(String urlTag, String videoUrl, int progress) {
        if (TextUtils.equals(urlTag, String.valueOf(hashCode()))) {
            runOnUi(() -> mSeekBar.setSecondaryProgress(progress * mSeekBar.getMax() / 100));
        }
    }
}
