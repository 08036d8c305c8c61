/*
 * Shows an audio player card with a play/pause button, two captions, elapsed and total time, and a
 * seek bar with a buffered layer, and drives playback through the shared MediaPlayerManager
 * singleton. Button clicks, seek drags and player callbacks all go into setState, which records
 * each step as a bit in mViewFlag and then updates the child views, the manager, or both. The
 * manager reports back through the MediaPlayListener methods. These filter by this view's url, or
 * by its hash code as request tag for cache progress, and move to the UI thread with Task.postToUI
 * when called from another thread. The view registers with the manager on attach and stops,
 * releases and unregisters on detach. Caption and time setters only store values, and setData
 * copies them into the labels.
 */
package com.pelnoren.chunk.controller.activity.vocal.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public class VocalAudioView extends RelativeLayout implements MediaPlayListener {
    private static final String TAG = VocalAudioView.class.getSimpleName();

    private final int ZERO = 0;

    private final int LOADING_RESOURCE_DEFAULT = R.drawable.course_audio_loading;
    private final int PLAY_RESOURCE_DEFAULT = R.drawable.course_audio_play;
    private final int PAUSE_RESOURCE_DEFAULT = R.drawable.course_audio_pause;

    private final String TEXT_VIEW_TIP_LEFT_DEFAULT = "预览该教材";
    private final String TEXT_VIEW_TIP_RIGHT_DEFAULT = "12.0MB";
    private final String TEXT_VIEW_DURATION_DEFAULT = "00:00";
    private final String TEXT_VIEW_TOTAL_TIME_DEFAULT = "00:00";

    private final int PROGRESS_MAX = 100;

    /**
     * One bit per step, so several can be set together in mViewFlag. Only PREPARE, PREPARED, PLAY,
     * SEEK and LOADING_LAYER are ever tested with isFlag; setState sets the other bits but nothing
     * reads them.
     */
    private static final int LOADING_LAYER = 0X1;
    private static final int PREPARE_STATE = 0X2;
    private static final int PREPARED_STATE = 0X4;
    private static final int PLAY_STATE = 0X8;
    private static final int PAUSE_STATE = 0X10;
    private static final int COMPLETE_STATE = 0X20;
    private static final int STOP_STATE = 0X40;
    private static final int SEEK_STATE = 0X80;
    private static final int SEEKED_STATE = 0X100;
    private static final int PROGRESS_UPDATE_STATE = 0X200;
    private static final int BUFFER_UPDATE_STATE = 0X400;
    /**
     * Accumulated step bits. PREPARED_STATE and PREPARE_STATE are never cleared once set, so after
     * the first preparation every click toggles play and pause instead of preparing again.
     */
    private int mViewFlag = ZERO;


    private final int FALSE = 0;

    private Context mContext;

    private RelativeLayout relativeLayoutInfo;

    private BaseTextView mTextViewLeft, mTextViewRight, mTextViewDuration, mTextViewTotalTime;

    private ImageView mImageViewLoading, mImageViewPlayPause;

    private SeekBar mSeekBar;

    /**
     * addChildView reads the loading and play ids only once. The play and pause ids are read again
     * on every icon swap in setState, so changing them later affects only future swaps.
     */
    private int loadingResource = 0;
    private int playResource = 0;
    private int pauseResource = 0;
    /**
     * Held until setData copies them into the labels. mTextViewTime stays empty unless
     * setTextViewTime was called, in which case setData blanks the total-time label.
     */
    private String mTextViewTipLeft = "";
    private String mTextViewTipRight = "";
    private String mTextViewTime = "";
    /**
     * Track length in the seek bar's unit. The prepared callback sets it, and it becomes the seek
     * bar max; getTime formats it as seconds.
     */
    private int totalTime = 100;
    /**
     * Highest cache position seen so far. buffer() drops any value that is not above it, and
     * nothing resets it.
     */
    private int buffer;
    /**
     * Last playback position from onProgressChange, or the seek bar max after completion.
     */
    private int duration;

    private int dp3;
    private int dp4;
    private int dp5;
    private int dp7point5;
    private int dp10;
    private int dp11;
    private int dp13;
    private int dp15;
    private int dp45;
    private int dp79;

    /**
     * Spins the loading icon while loading or seeking; it stops only through clearAnimation.
     */
    private RotateAnimation rotationAnimation;

    private String url;

    /**
     * Null until the first play/pause click fetches the singleton.
     */
    private MediaPlayerManager playerManager;


    /**
     * Handles the play/pause button. The listener is told first, with this view's hash code
     * identifying which view was touched, and the manager is then set up on first use. Before
     * preparation a click starts loading the url; afterwards the PLAY bit decides whether the
     * click pauses or resumes.
     */
    private final OnBaseClickListener baseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == mImageViewPlayPause.getId()) {
                if (vocalViewMediaListener != null)
                    vocalViewMediaListener.onStartClick(hashCode());
                if (playerManager == null) {
                    playerManager = MediaPlayerManager.ins();
                    PlayConfig config = new PlayConfig(50, 1);
                    playerManager.setPlayConfig(config);
                }
                if (isFlag(PREPARED_STATE)) {
                    if (isFlag(PLAY_STATE)) {
                        setState(PAUSE_STATE);
                    } else {
                        setState(PLAY_STATE);
                    }
                } else {
                    setState(PREPARE_STATE);
                }
            }
        }
    };

    /**
     * While the finger is down, the SEEK bit keeps onProgressChange from moving the thumb; on
     * release the chosen position goes to the manager. Both steps are skipped before preparation.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (isFlag(PREPARED_STATE)) {
                setState(SEEK_STATE);
            }
            // The listener hears of the touch whether or not the audio is prepared.
            if (vocalViewMediaListener != null)
                vocalViewMediaListener.onStartClick(hashCode());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (isFlag(PREPARED_STATE)) {
                setState(SEEKED_STATE);
            }
        }
    };

    public VocalAudioView(Context context) {
        this(context, null);
    }

    public VocalAudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VocalAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        // Order matters: initDataParams fills the pixel sizes and drawable ids that addChildView
        // reads while building the children.
        initDataParams();

        addChildView();
    }

    public VocalAudioView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mContext = context;

        initDataParams();

        addChildView();
    }

    /**
     * Stores the default drawables and captions, and converts the dp sizes to pixels for this
     * context once so the layout code can reuse them.
     */
    private void initDataParams() {
        setLoadingResource(LOADING_RESOURCE_DEFAULT);
        setPlayResource(PLAY_RESOURCE_DEFAULT);
        setPauseResource(PAUSE_RESOURCE_DEFAULT);
        setTextViewTipLeft(TEXT_VIEW_TIP_LEFT_DEFAULT);
        setTextViewTipRight(TEXT_VIEW_TIP_RIGHT_DEFAULT);

        dp3 = DipPxConversion.dip2px(mContext, 3);
        dp4 = DipPxConversion.dip2px(mContext, 4);
        dp5 = DipPxConversion.dip2px(mContext, 5);
        dp7point5 = DipPxConversion.dip2px(mContext, 7.5f);
        dp10 = DipPxConversion.dip2px(mContext, 10);
        dp11 = DipPxConversion.dip2px(mContext, 11);
        dp13 = DipPxConversion.dip2px(mContext, 13);
        dp15 = DipPxConversion.dip2px(mContext, 15);
        dp45 = DipPxConversion.dip2px(mContext, 45);
        dp79 = DipPxConversion.dip2px(mContext, 79);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow. The manager is shared by every
        // instance, so callbacks meant for other views also arrive here and are filtered by url or
        // tag.
        MediaPlayerManager.ins().registerPlayListener(this);
    }

    /**
     * Builds the whole tree in code. The button sits at the start. To its end is an info block:
     * the right caption is pinned to the end, and the left caption fills the space before it.
     * Below them is a row with the elapsed time, the seek bar and the total time. Each child takes
     * its own hash code as id so the relative rules can reference it.
     */
    private void addChildView() {
        mImageViewPlayPause = new ImageView(mContext);
        mImageViewPlayPause.setId(mImageViewPlayPause.hashCode());
        LogUtil.i(TAG, "VocalAudioView.addChildView     " + getWidth() + "      " + getHeight());

        LayoutParams layoutParamsPlayPause = new LayoutParams(dp45, dp45);
        layoutParamsPlayPause.addRule(CENTER_VERTICAL);
        layoutParamsPlayPause.setMarginStart(dp13);
        mImageViewPlayPause.setLayoutParams(layoutParamsPlayPause);
        mImageViewPlayPause.setImageResource(playResource);

        mImageViewPlayPause.setOnClickListener(baseClickListener);

        addView(mImageViewPlayPause);

        relativeLayoutInfo = new RelativeLayout(mContext);

        LayoutParams layoutParamsInfo = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParamsInfo.addRule(CENTER_VERTICAL);
        layoutParamsInfo.setMarginStart(dp15);
        layoutParamsInfo.setMarginEnd(dp15);
        layoutParamsInfo.addRule(RelativeLayout.END_OF, mImageViewPlayPause.getId());
        relativeLayoutInfo.setLayoutParams(layoutParamsInfo);

        int textViewTipRightColor = ContextCompat.getColor(mContext, R.color.yc_50b);
        mTextViewRight = new BaseTextView(mContext);
        mTextViewRight.setId(mTextViewRight.hashCode());
        LayoutParams layoutParamsRight = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsRight.addRule(RelativeLayout.ALIGN_PARENT_END);
        mTextViewRight.setLayoutParams(layoutParamsRight);
        mTextViewRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTextViewRight.setTextColor(textViewTipRightColor);
        mTextViewRight.setTypeface(mTextViewRight.getTypeface(), Typeface.BOLD);
        mTextViewRight.setText(mTextViewTipRight);
        relativeLayoutInfo.addView(mTextViewRight);

        mTextViewLeft = new BaseTextView(mContext);
        mTextViewLeft.setId(mTextViewLeft.hashCode());
        LayoutParams layoutParamsLeft = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsLeft.addRule(RelativeLayout.ALIGN_PARENT_START);
        // The left caption ends where the right caption starts, so a long title is cut with an
        // ellipsis instead of running under the right text.
        layoutParamsLeft.addRule(RelativeLayout.START_OF, mTextViewRight.getId());
        layoutParamsLeft.setMarginEnd(dp5);
        mTextViewLeft.setLayoutParams(layoutParamsLeft);
        mTextViewLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTextViewLeft.setTextColor(ContextCompat.getColor(mContext, R.color.SIREN_text_2));
        mTextViewLeft.setText(mTextViewTipLeft);
        mTextViewLeft.setSingleLine();
        mTextViewLeft.setEllipsize(TextUtils.TruncateAt.END);
        relativeLayoutInfo.addView(mTextViewLeft);

        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        // Row height is twice 15 dp, the same height as the seek bar.
        LayoutParams layoutParamsRelativeLayout = new LayoutParams(LayoutParams.MATCH_PARENT, dp15 * 2);
        layoutParamsRelativeLayout.addRule(BELOW, mTextViewLeft.getId());
        layoutParamsRelativeLayout.topMargin = dp15;
        relativeLayout.setLayoutParams(layoutParamsRelativeLayout);

        mTextViewDuration = new BaseTextView(mContext);
        mTextViewDuration.setGravity(Gravity.START);
        mTextViewDuration.setId(mTextViewDuration.hashCode());
        // Both time labels have a fixed width of three times 11 dp, so the seek bar between them
        // keeps its width as the text changes.
        LayoutParams layoutParamsDuration = new LayoutParams(dp11 * 3, LayoutParams.WRAP_CONTENT);
        layoutParamsDuration.addRule(CENTER_VERTICAL);
        layoutParamsDuration.addRule(RelativeLayout.ALIGN_PARENT_START);
        mTextViewDuration.setLayoutParams(layoutParamsDuration);
        mTextViewDuration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mTextViewDuration.setTextColor(textViewTipRightColor);
        mTextViewDuration.setTypeface(mTextViewDuration.getTypeface(), Typeface.BOLD);
        mTextViewDuration.setText(TEXT_VIEW_DURATION_DEFAULT);
        relativeLayout.addView(mTextViewDuration);

        mTextViewTotalTime = new BaseTextView(mContext);
        mTextViewTotalTime.setGravity(Gravity.END);
        mTextViewTotalTime.setId(mTextViewTotalTime.hashCode());
        LayoutParams layoutParamsTotalTime = new LayoutParams(dp11 * 3, LayoutParams.WRAP_CONTENT);
        layoutParamsTotalTime.addRule(CENTER_VERTICAL);
        layoutParamsTotalTime.addRule(RelativeLayout.ALIGN_PARENT_END);
        mTextViewTotalTime.setLayoutParams(layoutParamsTotalTime);
        mTextViewTotalTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mTextViewTotalTime.setTextColor(textViewTipRightColor);
        mTextViewTotalTime.setTypeface(mTextViewTotalTime.getTypeface(), Typeface.BOLD);
        mTextViewTotalTime.setText(TEXT_VIEW_TOTAL_TIME_DEFAULT);
        relativeLayout.addView(mTextViewTotalTime);

        FrameLayout frameLayout = new FrameLayout(mContext);
        LayoutParams layoutParamsFrameLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsFrameLayout.setMarginStart(dp10);
        layoutParamsFrameLayout.setMarginEnd(dp10);
        layoutParamsFrameLayout.addRule(CENTER_VERTICAL);
        // The frame spans the space between the two time labels and stacks the seek bar and the
        // loading icon, so the icon can sit over the track.
        layoutParamsFrameLayout.addRule(RelativeLayout.RIGHT_OF, mTextViewDuration.getId());
        layoutParamsFrameLayout.addRule(RelativeLayout.LEFT_OF, mTextViewTotalTime.getId());
        frameLayout.setLayoutParams(layoutParamsFrameLayout);

        mSeekBar = new SeekBar(mContext);
        mSeekBar.setId(mSeekBar.hashCode());
        mSeekBar.setMinimumHeight(dp3);
        mSeekBar.setPadding(dp10, dp7point5, dp10, dp7point5);
        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);
        mSeekBar.setThumb(genSeekThumb());
        // Stays disabled until PREPARED_STATE enables it, so the user can't seek before the player
        // has given a length.
        mSeekBar.setEnabled(false);
        FrameLayout.LayoutParams layoutParamsSeekBar = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp15 * 2);
        mSeekBar.setLayoutParams(layoutParamsSeekBar);
        // genSeekProgressDrawable reads mSeekBar, so it must run after the seek bar is created.
        Drawable progressDrawable = genSeekProgressDrawable();
        // From Lollipop on, the public API sets a tiled progress drawable. Earlier versions call
        // ProgressBar's private tileify, two superclasses above SeekBar, by reflection. If that
        // fails, the failure is only logged and the seek bar keeps its default progress drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSeekBar.setProgressDrawableTiled(progressDrawable);
        } else {
            Class<?>[] params = {Drawable.class, boolean.class};
            try {
                Method method = SeekBar.class.getSuperclass().getSuperclass().getDeclaredMethod("tileify", params);
                method.setAccessible(true);
                Drawable tileifyDrawable = (Drawable) method.invoke(mSeekBar, progressDrawable, false);
                mSeekBar.setProgressDrawable(tileifyDrawable);
            } catch (Exception e) {
                LogUtil.i(TAG, "VocalVideoView.resetChildView  seekBar缓存进度条样式设置异常");
            }
        }
        mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        frameLayout.addView(mSeekBar);

        mImageViewLoading = new ImageView(mContext);
        // A 10 dp square 5 dp from the frame start. It stays visible from creation until setData
        // with a url, a prepare or an error hides it. LOADING_LAYER moves its start margin to
        // follow the thumb.
        FrameLayout.LayoutParams layoutParamsLoading = new FrameLayout.LayoutParams(dp10, dp10);
        layoutParamsLoading.gravity = Gravity.CENTER_VERTICAL;
        layoutParamsLoading.setMarginStart(dp5);
        mImageViewLoading.setLayoutParams(layoutParamsLoading);
        mImageViewLoading.setImageResource(loadingResource);
        frameLayout.addView(mImageViewLoading);

        relativeLayout.addView(frameLayout);

        relativeLayoutInfo.addView(relativeLayout);

        addView(relativeLayoutInfo);

        // One full turn around the icon centre every 500 ms, repeating at constant speed until
        // clearAnimation.
        rotationAnimation = new RotateAnimation(ZERO, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotationAnimation.setRepeatMode(Animation.RESTART);
        rotationAnimation.setRepeatCount(Animation.INFINITE);
        rotationAnimation.setDuration(500);
        rotationAnimation.setFillAfter(true);
        rotationAnimation.setInterpolator(new LinearInterpolator());

        // Card background: white, with a border half of 4 dp wide and corners rounded by 4 dp.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setStroke(dp4 / 2, 0XFFF1F0F7);
        gradientDrawable.setCornerRadius(dp4);
        setBackground(gradientDrawable);
    }

    /**
     * Round 15 dp thumb in the same light grey as the track background.
     */
    private Drawable genSeekThumb() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setSize(dp15, dp15);
        gradientDrawable.setColor(0XFFF2F1F4);
        return gradientDrawable;
    }

    /**
     * Builds the three-layer track that SeekBar looks up by the android background,
     * secondaryProgress and progress ids. Both progress layers are ClipDrawables clipped from the
     * start, so SeekBar's level reveals them left to right, and the played layer is drawn last,
     * over the buffered one. Before Android M, per-layer height is not available, so ProgressBar's
     * private mMaxHeight is set to 3 dp by reflection instead; a failure there is only logged.
     */
    private Drawable genSeekProgressDrawable() {
        final Drawable[] drawables = new Drawable[3];

        GradientDrawable gradientDrawableSecondary;
        GradientDrawable gradientDrawablePrimary;
        GradientDrawable gradientDrawableBG = new GradientDrawable();
        gradientDrawableBG.setShape(GradientDrawable.RECTANGLE);
        gradientDrawableBG.setColor(0XFFF2F1F4);
        // The seek bar has not been laid out when this runs, so getWidth() is 0 here. The layers
        // are still drawn to the bounds the LayerDrawable gives them.
        gradientDrawableBG.setSize(mSeekBar.getWidth(), dp3);
        gradientDrawableBG.setCornerRadius(dp5);

        drawables[0] = gradientDrawableBG;

        gradientDrawablePrimary = new GradientDrawable();
        gradientDrawablePrimary.setShape(GradientDrawable.RECTANGLE);
        gradientDrawablePrimary.setColor(0XFFD1CCEF);
        gradientDrawablePrimary.setSize(mSeekBar.getWidth(), dp3);
        gradientDrawablePrimary.setCornerRadius(dp5);

        drawables[1] = new ClipDrawable(gradientDrawablePrimary, Gravity.START, ClipDrawable.HORIZONTAL);


        gradientDrawableSecondary = new GradientDrawable();
        gradientDrawableSecondary.setShape(GradientDrawable.RECTANGLE);
        gradientDrawableSecondary.setColor(0XFF6856C7);
        gradientDrawableSecondary.setSize(mSeekBar.getWidth(), dp3);
        gradientDrawableSecondary.setCornerRadius(dp5);

        drawables[2] = new ClipDrawable(gradientDrawableSecondary, Gravity.START, ClipDrawable.HORIZONTAL);

        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layerDrawable.setLayerHeight(0, dp3);
            layerDrawable.setLayerHeight(1, dp3);
            layerDrawable.setLayerHeight(2, dp3);

            layerDrawable.setLayerGravity(0, Gravity.CENTER_VERTICAL);
            layerDrawable.setLayerGravity(1, Gravity.CENTER_VERTICAL);
            layerDrawable.setLayerGravity(2, Gravity.CENTER_VERTICAL);

        } else {
            try {
                Class<?> clazz = mSeekBar.getClass().getSuperclass();
                if (clazz != null) {
                    clazz = clazz.getSuperclass();
                    if (clazz != null) {
                        Field field = clazz.getDeclaredField("mMaxHeight");
                        field.setAccessible(true);
                        field.set(mSeekBar, dp3);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        return layerDrawable;
    }

    private void resetFlag(int flag) {
        mViewFlag &= ~flag;
    }

    private boolean isFlag(int flag) {
        return (mViewFlag & flag) != 0;
    }

    /**
     * Each case sets its own bit, clears the bits it contradicts, and updates views or the
     * manager. Cases can chain: SEEKED calls back in with LOADING_LAYER. It touches views, so
     * every caller reaches it on the UI thread.
     */
    private void setState(int state) {
        LogUtil.i(TAG, "VocalAudioView.setState     " + state);
        switch (state) {
            case PLAY_STATE:
                mViewFlag |= state;
                resetFlag(PAUSE_STATE);
                // Resumes from the thumb position scaled by 1000, or from 0 when the thumb sits at
                // the max after completion. For example, thumb 30 of 120 resumes at 30000, and
                // thumb 120 of 120 resumes at 0.
                if (playerManager != null)
                    playerManager.resumePlayback(url, String.valueOf(hashCode()), null, mSeekBar.getProgress() == mSeekBar.getMax() ? 0 : mSeekBar.getProgress() * 1000, hashCode(), false);
                mImageViewPlayPause.setImageResource(pauseResource);
                break;
            case PREPARE_STATE:
                mViewFlag |= state;
                // Seeking stays off until PREPARED. Play starts at position 0, and the hash code
                // serves both as the request tag string and as the id.
                mSeekBar.setEnabled(false);
                playerManager.play(url, String.valueOf(hashCode()), null, 0, hashCode(), false);
                break;
            case LOADING_LAYER:
                mViewFlag |= state;
                // Worked example for the margin below: progress 30, max 120 and a 400 px wide seek
                // bar give 5 dp plus 30*400/120 = 100 px. Multiplying before dividing keeps
                // integer division from dropping the fraction early.
                mImageViewLoading.setVisibility(VISIBLE);
                // place the spinner at the current seek position
                ((FrameLayout.LayoutParams) mImageViewLoading.getLayoutParams()).setMarginStart(dp5 + mSeekBar.getProgress() * mSeekBar.getWidth() / mSeekBar.getMax());
                mImageViewLoading.startAnimation(rotationAnimation);
                break;
            case PREPARED_STATE:
                mViewFlag |= state;
                // Setting the max to totalTime puts progress and max in the same unit. For
                // example, totalTime 125 shows 02:05 and lets the thumb run from 0 to 125.
                resetFlag(LOADING_LAYER);
                mTextViewTotalTime.setText(getTime(totalTime));
                mSeekBar.setMax(totalTime);
                mImageViewLoading.clearAnimation();
                mImageViewLoading.setVisibility(GONE);
                mSeekBar.setEnabled(true);
                break;
            case PAUSE_STATE:
                mViewFlag |= state;
                // Also reached when the manager itself reports a pause (play state 5), which calls
                // pausePlayback again.
                resetFlag(PLAY_STATE);
                if (playerManager != null)
                    playerManager.pausePlayback(url, String.valueOf(hashCode()), hashCode());
                mImageViewPlayPause.setImageResource(playResource);
                break;
            case SEEK_STATE:
                // Only marks the drag; onProgressChange checks this bit.
                mViewFlag |= state;
                break;

            case SEEKED_STATE:
                mViewFlag |= state;
                resetFlag(SEEK_STATE);
                // The spinner is shown only if the manager accepts the seek. seekComplete hides it
                // again once onSeekResult arrives.
                if (playerManager != null && playerManager.seekPlayback(url, String.valueOf(hashCode()), mSeekBar.getProgress() * 1000)) {
                    setState(LOADING_LAYER);
                }
                break;

            case COMPLETE_STATE:
                // Changes only the icon and the PLAY bit. complete() moves the thumb to the end,
                // and the PLAY case later treats that as a restart from 0.
                mViewFlag |= state;
                resetFlag(PLAY_STATE);
                mImageViewPlayPause.setImageResource(playResource);
                break;
            case STOP_STATE:
                mViewFlag |= state;
                // The manager is not null-checked here because STOP is reached only from
                // onDetachedFromWindow when PREPARE was set, and that happens only after the click
                // handler created the manager.
                playerManager.stopPlayback();
                resetFlag(PLAY_STATE | PAUSE_STATE);
                mImageViewPlayPause.setImageResource(playResource);
                break;
            case PROGRESS_UPDATE_STATE:
                mViewFlag |= state;
                // duration holds the position that updateProgress stored, in the same unit as the
                // seek bar max.
                mTextViewDuration.setText(getTime(duration));
                mSeekBar.setProgress(duration);
                break;
            case BUFFER_UPDATE_STATE:
                mViewFlag |= state;
                // buffer is the cached position in the player's progress unit, seconds here like
                // totalTime. The secondary progress is clamped by SeekBar to its max.
                mSeekBar.setSecondaryProgress(buffer);
                break;
            default:
                LogUtil.i(TAG, "VocalAudioView.setState     error   " + state);
                break;
        }
    }

    /**
     * Formats a count of seconds as minutes and seconds with at least two digits each. For
     * example, 125 gives 02:05, and 6000 gives 100:00 because minutes are not capped.
     */
    private String getTime(int time) {
        return String.format(Locale.getDefault(), "%02d:%02d", time / 60, time % 60);
    }

    /**
     * Drops the url so later callbacks for it no longer match, stops playback if a manager was
     * obtained, and detaches both input listeners.
     */
    private void releaseView() {
        url = null;
        mContext = null;
        if (playerManager != null)
            playerManager.stopPlayback();
        mImageViewPlayPause.setOnClickListener(null);
        mSeekBar.setOnSeekBarChangeListener(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops only if playback was ever requested. Release and unregistration run on every
        // detach, and super runs last, after this view's cleanup.
        if (isFlag(PREPARE_STATE))
            setState(STOP_STATE);
        releaseView();
        MediaPlayerManager.ins().unRegisterPlayListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always exactly 79 dp whatever the parent asks; the width spec passes through
        // unchanged.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(dp79, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setLoadingResource(int loadingResource) {
        this.loadingResource = loadingResource;
    }

    public void setPlayResource(int playResource) {
        this.playResource = playResource;
    }

    public void setPauseResource(int pauseResource) {
        this.pauseResource = pauseResource;
    }

    public void setTextViewTipLeft(String textViewTipLeft) {
        this.mTextViewTipLeft = textViewTipLeft;
    }

    public void setTextViewTipRight(String textViewTipRight) {
        this.mTextViewTipRight = textViewTipRight;
    }

    public void setTextViewTime(int time) {
        // Formats now, but the text reaches the total-time label only when setData runs.
        this.mTextViewTime = getTime(time);
    }

    /**
     * Stores the url even when it is empty or null. Only a non-empty url hides the spinner and
     * copies the stored captions and total time into the labels.
     */
    public void setData(String url) {
        this.url = url;
        if (TextUtils.isEmpty(url))
            return;
        mImageViewLoading.setVisibility(GONE);
        mTextViewLeft.setText(mTextViewTipLeft);
        mTextViewRight.setText(mTextViewTipRight);
        mTextViewTotalTime.setText(mTextViewTime);
    }

    public void pause() {
        LogUtil.d(TAG, "VocalAudioView.pause " + hashCode());
        // Does nothing unless the audio is both prepared and currently playing.
        if (isFlag(PREPARED_STATE) && isFlag(PLAY_STATE))
            setState(PAUSE_STATE);
    }

    private VocalViewMediaListener vocalViewMediaListener;

    public void setVocalViewMediaListener(VocalViewMediaListener vocalViewMediaListener) {
        this.vocalViewMediaListener = vocalViewMediaListener;
    }

    @Override
    public void onPlayStateChange(String requestTag, final String videoUrl, final int playState, int bufferState, Object... args) {
        if (!TextUtils.equals(url, videoUrl))
            return;
        boolean isUIThread = Looper.myLooper() == Looper.getMainLooper();
        // negative states are playback errors
        if (playState == -2 || playState == -1) {
            if (!isUIThread) {
                new Task(1, (task, type, obj) -> {
                    playError();
                }).postToUI();
            } else {
                playError();
            }
        } else if (playState == 1 || playState == 3) {
            if (!isUIThread) {
                new Task(1, (task, type, obj) -> {
                    setState(LOADING_LAYER);
                }).postToUI();
            } else {
                setState(LOADING_LAYER);
            }
        } else if (playState == 2) {
            // Handled only when args holds at least three values, which are cast to int as total
            // time, stream width and stream height.
            if (!CollectionUtils.isEmpty(args) && args.length >= 3) {
                if (!isUIThread) {
                    new Task(1, (task, type, obj) -> {
                        prepared((int) args[0], (int) args[1], (int) args[2]);
                    }).postToUI();
                } else {
                    prepared((int) args[0], (int) args[1], (int) args[2]);
                }
            }
        } else if (playState == 4) {
            // Skipped when already playing, so a repeated report does not call resumePlayback
            // again.
            if (!isFlag(PLAY_STATE)) {
                if (!isUIThread) {
                    new Task(1, (task, type, obj) -> {
                        setState(PLAY_STATE);
                    }).postToUI();
                } else {
                    setState(PLAY_STATE);
                }
            }
        } else if (playState == 5) {
            if (!isUIThread) {
                new Task(1, (task, type, obj) -> {
                    setState(PAUSE_STATE);
                }).postToUI();
            } else {
                setState(PAUSE_STATE);
            }
        } else if (playState == 7) {
            if (!isUIThread) {
                new Task(1, (task, type, obj) -> {
                    complete();
                }).postToUI();
            } else {
                complete();
            }
        }
    }

    /**
     * Stores the length before setState reads it for the label and the seek bar max. The stream
     * size is only logged.
     */
    private void prepared(int time, int streamWidth, int streamHeight) {
        LogUtil.d(TAG, "VocalAudioView.onPrepared   time = [" + time + "], streamWidth = [" + streamWidth + "], streamHeight = [" + streamHeight + "]");

        this.totalTime = time;
        setState(PREPARED_STATE);
    }

    /**
     * Hides the spinner if it is shown. Playback is stopped only when the error comes before
     * preparation; once prepared, the view keeps its state.
     */
    private void playError() {
        if (isFlag(LOADING_LAYER)) {
            resetFlag(LOADING_LAYER);
            mImageViewLoading.clearAnimation();
            mImageViewLoading.setVisibility(GONE);
        }
        if (!isFlag(PREPARED_STATE)) {
            if (playerManager != null)
                playerManager.stopPlayback();
        }
    }

    /**
     * Moves the thumb and the elapsed label to the end, so the next play click restarts from 0,
     * then tells the listener.
     */
    private void complete() {
        LogUtil.d(TAG, "VocalAudioView.onComplete");
        setState(COMPLETE_STATE);
        duration = mSeekBar.getMax();
        mSeekBar.setProgress(mSeekBar.getMax());
        mTextViewDuration.setText(getTime(duration));

        if (vocalViewMediaListener != null)
            vocalViewMediaListener.onComplete(hashCode());

    }

    @Override
    public void onCurrentMediaInfoChange(String requestTag, String videoUrl) {

    }

    /**
     * Ignored while the user drags, so the thumb stays under the finger. The duration parameter is
     * the current position handed to updateProgress; cache, total and percent are not read.
     */
    @Override
    public void onProgressChange(final String requestTag, final String videoUrl, int cache, int total, final int duration, int percent) {
        if (isFlag(SEEK_STATE)) {
            return;
        }
        if (TextUtils.equals(url, videoUrl)) {
            boolean isUIThread = Looper.myLooper() == Looper.getMainLooper();
            if (!isUIThread) {
                new Task(1, (task, type, obj) -> {
                    updateProgress(duration);
                }).postToUI();
            } else {
                updateProgress(duration);
            }
        }
    }

    private void updateProgress(int duration) {
        this.duration = duration;
        setState(PROGRESS_UPDATE_STATE);
    }

    @Override
    public void onCacheProgressChange(final String requestTag, final String videoUrl, final int progress) {
        // Unlike the other callbacks, this one matches on request tag, the hash code string passed
        // to play, rather than on url.
        if (TextUtils.equals(requestTag, String.valueOf(hashCode()))) {
            boolean isUIThread = Looper.myLooper() == Looper.getMainLooper();
            if (!isUIThread) {
                new Task(1, (task, type, obj) -> {
                    buffer(progress);
                }).postToUI();
            } else
                buffer(progress);
        }
    }

    /**
     * Keeps the secondary progress from moving back. For example, after 40 a report of 35, or
     * another 40, changes nothing.
     */
    private void buffer(int buffer) {
        LogUtil.d(TAG, "VocalAudioView.onBuffer   percent = [" + buffer + "]");
        if (this.buffer >= buffer) {
            return;
        }
        this.buffer = buffer;
        setState(BUFFER_UPDATE_STATE);
    }

    @Override
    public void onSeekResult(final String requestTag, final String videoUrl, int duration, boolean success) {
        // Runs seekComplete for any result on this url; the success flag and duration are not
        // read.
        if (TextUtils.equals(videoUrl, url)) {
            boolean isUIThread = Looper.myLooper() == Looper.getMainLooper();
            if (!isUIThread) {
                new Task(1, (task, type, obj) -> {
                    seekComplete();
                }).postToUI();
            } else
                seekComplete();

        }
    }

    /**
     * Hides the spinner that SEEKED showed; the thumb stays where the user dropped it.
     */
    private void seekComplete() {
        LogUtil.d(TAG, "VocalAudioView.onSeekComplete");
        if (isFlag(LOADING_LAYER)) {
            resetFlag(LOADING_LAYER);
            mImageViewLoading.clearAnimation();
            mImageViewLoading.setVisibility(GONE);
        }
    }
}
