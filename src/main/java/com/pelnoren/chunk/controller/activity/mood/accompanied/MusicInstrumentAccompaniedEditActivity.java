/*
 * Runs the editing screen for a recorded instrument accompaniment piece. The screen previews the
 * background image or GIF, stickers, chords and lyrics, and offers play, seek, save, publish and
 * re-record controls. As the MVP view it forwards clicks, seeks and component callbacks to the
 * presenter and draws whatever the presenter sends back through the onReceived methods. The bottom
 * area hosts one of three lazily built editing components (image, sound effects, stickers). Each
 * component slides in or out while the title, edit type and progress rows collapse or return to
 * baseline heights captured at first layout. Only one height animation is tracked in
 * mLayoutChangedAnimator, and a running one is ended before the next starts; the sound panel can
 * also be dragged between 40% and 80% of the root height.
 */
package com.pelnoren.chunk.controller.activity.mood.accompanied;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.lyric.accompanied.ChordView;
import com.pelnoren.chunk.app.lyric.accompanied.MusicInstrumentAccompaniedLyricView;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.popup.PopupConfig;
import com.pelnoren.chunk.app.tools.hint.popup.PopupHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.DipPxConversionCache;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.MoodImagePreviewView;
import com.pelnoren.chunk.app.widget.MoodSeekBar;
import com.pelnoren.chunk.app.widget.MoodSeekBarAnchor;
import com.pelnoren.chunk.app.widget.MoodStickerPreviewView;
import com.pelnoren.chunk.app.widget.mood.TouchEventLinearLayout;
import com.pelnoren.chunk.controller.activity.mood.accompanied.holder.MusicInstrumentAccompaniedEditVolumeComponentHolder;
import com.pelnoren.chunk.controller.activity.mood.dialog.SoundAdjustmentDialogFragment;
import com.pelnoren.chunk.controller.activity.mood.dialog.SoundEQParamsDialogFragment;
import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditComponentHolder;
import com.pelnoren.chunk.controller.activity.mood.edit.export.InstrumentAccompaniedScreenshotCallback;
import com.pelnoren.chunk.controller.activity.mood.edit.image.MoodEditImageComponentHolder;
import com.pelnoren.chunk.controller.activity.mood.edit.sticker.MoodEditStickerComponentHolder;
import com.pelnoren.chunk.controller.adapter.mood.edit.MoodImagePreviewAdapter;
import com.pelnoren.chunk.controller.adapter.mood.edit.MoodStickerPreviewAdapter;
import com.pelnoren.chunk.controller.dialog.TuneConfirmDialog;
import com.pelnoren.chunk.controller.dialog.mood.MoodEditPageReturnDialog;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedConfig;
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
import java.util.ArrayList;
import java.util.List;

import kotlin.ranges.RangesKt;

import pl.droidsonroids.gif.GifDrawable;

/**
 * <p>
 * Activity - Mood editor interface for instrument accompaniment
 * Layout Components:
 * - Video Area: preview with background image, stickers, chords and lyrics.
 * - Bottom Area: Contains the progress bar and the edit type selection; the editing components
 *   (background image, sound effects, stickers) are shown here with their own heights.
 */
public class MusicInstrumentAccompaniedEditActivity extends BaseMVPFrameActivity<MusicInstrumentAccompaniedEditContract.IPresenter, MusicInstrumentAccompaniedEditContract.IModel> implements MusicInstrumentAccompaniedEditContract.IView, MoodEditImageComponentHolder.MoodEditImageListener, MoodEditStickerComponentHolder.MoodEditStickerListener, MoodImagePreviewAdapter.MoodImagePreviewAdapterListener, MoodStickerPreviewAdapter.MoodStickerPreviewAdapterListener, MusicInstrumentAccompaniedEditVolumeComponentHolder.MusicInstrumentAccompaniedEditVolumeListener {

    /**
     * The materials are not put into the intent; they go to
     * MusicInstrumentAccompaniedMaterials.buildActivityDataTransmitHolder instead. The two flags
     * become integer extras "is" and "mood_from_draft" with value 1, and each is added only when
     * its flag is true, so a false flag leaves the extra absent rather than 0.
     */
    public static void open(Activity activity, MusicInstrumentAccompaniedMaterials materials, boolean isFlag,boolean fromDraft) {
        Intent intent = new Intent(activity, MusicInstrumentAccompaniedEditActivity.class);
        MusicInstrumentAccompaniedMaterials.buildActivityDataTransmitHolder(materials);
        if (isFlag){
            intent.putExtra("is",1);
        }
        if (fromDraft){
            intent.putExtra("mood_from_draft",1);
        }
        activity.startActivity(intent);
    }

    // ******************************************** Constant ********************************************

    /**
     * Progress bar region transformation type transformation type: appearance or disappearance
     */
    private final int PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR = 1;

    /**
     * Delay and duration of the guide animation, in milliseconds
     */
    private final int GUIDE_ANIM_TIME = 500;

    // ******************************************** View ********************************************

    private FrameLayout musicInstrumentActivity_fl_titleArea;
    private LinearLayout musicInstrumentActivity_ll_root;
    private FrameLayout musicInstrumentActivity_fl_close;
    private View musicInstrumentActivity_tv_publish;
    private TextView musicInstrumentActivity_tv_progress;
    private TextView musicInstrumentActivity_tv_max;
    private TextView musicInstrumentActivity_tv_name;
    private TextView musicInstrumentActivity_titleView;
    private MoodImagePreviewView musicInstrumentActivity_mipv_customImagePreview;
    private ImageView musicInstrumentActivity_msiv_suggestImagePreview;
    private ImageView musicInstrumentActivity_iv_startOrPause;
    private ImageView musicInstrumentActivity_iv_close;
    private MoodStickerPreviewView musicInstrumentActivity_mspv_stickerPreview;
    private MusicInstrumentAccompaniedLyricView musicInstrumentActivity_mialv_lyric;
    private ChordView musicInstrumentActivity_mialv_chord;
    private FrameLayout musicInstrumentActivity_fl_videoArea;
    private FrameLayout musicInstrumentActivity_fl_musicInstrumentAccompaniedArea;
    private LinearLayout musicInstrumentActivity_ll_progressArea;
    private FrameLayout musicInstrumentActivity_fl_bottomArea;
    private LinearLayout musicInstrumentActivity_ll_editTypeArea;
    private FrameLayout musicInstrumentActivity_fl_editBg;
    private FrameLayout musicInstrumentActivity_fl_editVolume;
    private FrameLayout musicInstrumentActivity_fl_editSticker;
    private MoodSeekBar musicInstrumentActivity_msb_progress;
    /**
     * Experience tip bar. showOrHideExperienceVip moves it between translationY 0 (shown) and 26dp
     * (hidden), and sets its tag to 1 while that animation runs and to 0 afterwards.
     */
    private ConstraintLayout mClExperienceVipRoot;
    private LinearLayout musicInstrumentActivity_fl_rerecord;
    /**
     * Seek bar used while the sound effect component is open. Its progress is copied from the main
     * bar, and setMoodSeekbarHeight draws it either thin or thick.
     */
    private MoodSeekBarAnchor musicInstrumentActivity_msb_bar;

    // ******************************************** 伴奏乐器录制编辑 - 编辑图片背景组件界面 ********************************************

    private MoodEditImageComponentHolder mMoodEditImageComponentHolder;

    // ******************************************** 伴奏乐器录制编辑 - 编辑贴图组件界面 ********************************************

    private MoodEditStickerComponentHolder mMoodEditStickerComponentHolder;

    // ******************************************** 伴奏乐器录制编辑 - 音效组件界面 ********************************************

    private MusicInstrumentAccompaniedEditVolumeComponentHolder mMoodEditVolumeComponentHolder;

    // ******************************************** 高度 ********************************************

    /**
     * Title Area Expansion Height
     */
    private int mTitleExpandHeight;

    /**
     * Video Area Wide Width
     */
    private int mVideoAreaWidth;

    /**
     * Total Height
     */
    private int mTotalHeight;

    /**
     * Bottom Area Reduction Height
     */
    private int mBottomAreaShrinkHeight;

    /**
     * Progress area retraction height
     */
    private int mProgressAreaShrinkHeight;

    /**
     * Edit selection area expansion height
     */
    private int mEditSelectionAreaExpandHeight;

    // ******************************************** 其他 ********************************************

    /**
     * Adapter
     */
    private MoodImagePreviewAdapter mImagePreviewAdapter;
    /**
     * Created lazily by buildStickerPreviewAdapter, which also attaches it to the sticker preview;
     * the image adapter above is created and attached the same way by buildImagePreviewAdapter.
     */
    private MoodStickerPreviewAdapter mStickerPreviewAdapter;

    /**
     * 加载动画
     */
    private DialogHint mLoadingDialog;

    /**
     * Height adjustment animation
     */
    private ValueAnimator mLayoutChangedAnimator;

    /**
     * Options for displaying local image files without caching
     */
    private final DisplayImageOptions mLocalFileOptions = LoadImageUtils.getBuilder().cacheInMemory(false).cacheOnDisk(false).build();

    /**
     * Converts dp to px for the 360dp component height and the 26dp tip offset; the seek bar sizes
     * below use the static DipPxConversion helper instead.
     */
    private final DipPxConversionCache mDipPxConversion = new DipPxConversionCache();

    // ******************************************** 初始化方法 ********************************************

    @Override
    protected MusicInstrumentAccompaniedEditContract.IPresenter providePresenter() {
        return new MusicInstrumentAccompaniedEditPresenter();
    }

    @Override
    protected MusicInstrumentAccompaniedEditContract.IModel provideModel() {
        return new MusicInstrumentAccompaniedEditModel();
    }

    @Override
    protected void initData() {
        // Default none
    }

    @Override
    protected void onInitFuture() {
        // Turns off status bar support, keeps the screen on while editing and enables headset
        // media interception on the base class, before any view is bound.
        supportStatusBar(false);
        setKeepScreenOn();
        super.setInterceptHeadsetMedia(true);
    }

    @Override
    public void initViews() {
        // Binds every view used later; the listeners and onReceived methods below read these
        // fields without null checks in most places, so they rely on this method having run.
        setContentView(R.layout.activity_music_instrument_accompanied_edit_layout);
        // Initialize Title Area
        musicInstrumentActivity_fl_titleArea = findViewById(R.id.musicInstrumentActivity_fl_titleArea);
        supportTitleView(musicInstrumentActivity_fl_titleArea, true);
        // View
        musicInstrumentActivity_ll_root = findViewById(R.id.musicInstrumentActivity_ll_root);
        musicInstrumentActivity_fl_close = findViewById(R.id.musicInstrumentActivity_fl_close);
        musicInstrumentActivity_tv_publish = findViewById(R.id.musicInstrumentActivity_tv_publish);
        musicInstrumentActivity_tv_progress = findViewById(R.id.musicInstrumentActivity_tv_progress);
        musicInstrumentActivity_tv_max = findViewById(R.id.musicInstrumentActivity_tv_max);
        musicInstrumentActivity_tv_name = findViewById(R.id.musicInstrumentActivity_tv_name);
        musicInstrumentActivity_titleView = findViewById(R.id.musicInstrumentActivity_titleView);
        musicInstrumentActivity_mipv_customImagePreview = findViewById(R.id.musicInstrumentActivity_mipv_customImagePreview);
        musicInstrumentActivity_msiv_suggestImagePreview = findViewById(R.id.musicInstrumentActivity_msiv_suggestImagePreview);
        musicInstrumentActivity_iv_startOrPause = findViewById(R.id.musicInstrumentActivity_iv_startOrPause);
        musicInstrumentActivity_iv_close = findViewById(R.id.musicInstrumentActivity_iv_close);
        musicInstrumentActivity_mspv_stickerPreview = findViewById(R.id.musicInstrumentActivity_mspv_stickerPreview);
        musicInstrumentActivity_mialv_lyric = findViewById(R.id.musicInstrumentActivity_mialv_lyric);
        musicInstrumentActivity_mialv_chord = findViewById(R.id.musicInstrumentActivity_mialv_chord);
        musicInstrumentActivity_fl_videoArea = findViewById(R.id.musicInstrumentActivity_fl_videoArea);
        musicInstrumentActivity_fl_musicInstrumentAccompaniedArea = findViewById(R.id.musicInstrumentActivity_fl_musicInstrumentAccompaniedArea);
        musicInstrumentActivity_ll_progressArea = findViewById(R.id.musicInstrumentActivity_ll_progressArea);
        musicInstrumentActivity_fl_bottomArea = findViewById(R.id.musicInstrumentActivity_fl_bottomArea);
        musicInstrumentActivity_ll_editTypeArea = findViewById(R.id.musicInstrumentActivity_ll_editTypeArea);
        musicInstrumentActivity_fl_editBg = findViewById(R.id.musicInstrumentActivity_fl_editBg);
        musicInstrumentActivity_fl_editVolume = findViewById(R.id.musicInstrumentActivity_fl_editVolume);
        musicInstrumentActivity_fl_editSticker = findViewById(R.id.musicInstrumentActivity_fl_editSticker);
        musicInstrumentActivity_msb_progress = findViewById(R.id.musicInstrumentActivity_msb_progress);
        mClExperienceVipRoot = findViewById(R.id.mClExperienceVipRoot);
        musicInstrumentActivity_fl_rerecord = findViewById(R.id.musicInstrumentActivity_fl_rerecord);
        musicInstrumentActivity_msb_bar = findViewById(R.id.musicInstrumentActivity_msb_bar);
        // Click Listener
        BaseTextView mTvExperienceVipContentTip = findViewById(R.id.mTvExperienceVipContentTip);
        ImageView mIvExperienceVipClose = findViewById(R.id.mIvExperienceVipClose);
        // Every click goes through the single mClickListener, which dispatches on the view id.
        musicInstrumentActivity_fl_close.setOnClickListener(mClickListener);
        musicInstrumentActivity_tv_publish.setOnClickListener(mClickListener);
        musicInstrumentActivity_iv_startOrPause.setOnClickListener(mClickListener);
        musicInstrumentActivity_fl_editBg.setOnClickListener(mClickListener);
        musicInstrumentActivity_fl_editVolume.setOnClickListener(mClickListener);
        musicInstrumentActivity_fl_editSticker.setOnClickListener(mClickListener);
        musicInstrumentActivity_fl_videoArea.setOnClickListener(mClickListener);
        findViewById(R.id.moodEditActivity_fl_saveDrafts).setOnClickListener(mClickListener);
        mTvExperienceVipContentTip.setOnClickListener(mClickListener);
        mIvExperienceVipClose.setOnClickListener(mClickListener);
        musicInstrumentActivity_fl_rerecord.setOnClickListener(mClickListener);
        // Scales the chord, lyric and title views to the accompaniment area's width relative to a
        // 750-unit reference width, e.g. a 1080 px width gives a ratio of 1.44. Zero or negative
        // widths seen during early layout are ignored, and the views are reconfigured only when
        // the width differs from the last one handled.
        musicInstrumentActivity_fl_musicInstrumentAccompaniedArea.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            private int preWidth = 0;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int viewWidth = right - left;
                if (viewWidth <= 0) {
                    return;
                }
                if (preWidth != viewWidth) {
                    preWidth = viewWidth;
                    float widthRatio = viewWidth * 1.0f / 750f;
                    MusicInstrumentAccompaniedConfig.configChordView(widthRatio, musicInstrumentActivity_mialv_chord);
                    MusicInstrumentAccompaniedConfig.configLyricView(widthRatio, musicInstrumentActivity_mialv_lyric);
                    MusicInstrumentAccompaniedConfig.configTitleView(widthRatio, musicInstrumentActivity_tv_name);
                }
            }
        });
        // Initialize Layout Dimensions
        musicInstrumentActivity_ll_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                musicInstrumentActivity_ll_root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The sticker preview width is stored as the video area width;
                // onEditImageTabChanged subtracts it from the total height to size the component
                // in the custom image tab.
                mVideoAreaWidth = musicInstrumentActivity_mspv_stickerPreview.getWidth();
                mTotalHeight = musicInstrumentActivity_ll_root.getHeight();
                mTitleExpandHeight = musicInstrumentActivity_fl_titleArea.getHeight();
                mBottomAreaShrinkHeight = musicInstrumentActivity_fl_bottomArea.getHeight();
                mEditSelectionAreaExpandHeight = musicInstrumentActivity_ll_editTypeArea.getHeight();
                mProgressAreaShrinkHeight = musicInstrumentActivity_ll_progressArea.getHeight();
            }
        });
        // Seek Listeners
        musicInstrumentActivity_msb_progress.setSeekListener(mOnSeekListener);
        musicInstrumentActivity_msb_bar.setSeekListener(mOnComponentSeekListener);
        // Default Configuration
        setMoodSeekbarHeight(false);
    }

    @Override
    public void finish() {
        // Calls super first, then picks the exit transition from the type the presenter sent
        // through onReceivedCloseAnimationConfig: 2 and 1 select the two slide animations, and any
        // other value disables the transition.
        super.finish();
        if (mClosedAnimationType == 2) {
            animRightToLeft();
        } else if (mClosedAnimationType == 1) {// 执行动画顺序：从上到下
            animTopToBottom();
        } else {// 默认动画效果为：无
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public synchronized void onBackPressed() {
        // Back presses never reach the default handler; the presenter decides what happens, as it
        // does for the close button.
        mPresenter.handleBackPressed();
    }

    // ******************************************** * 加载对话框 * ********************************************

    @Override
    public void onReceivedDisplayLoadingInstructions() {
        // Creates a fresh, non-cancelable dialog only when none is showing, so repeated show
        // instructions do not stack dialogs; a dialog that was dismissed elsewhere but is still
        // referenced is replaced.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = DialogHint.makeMoodLoadingDialog(this).redefineCancelable(false).redefineCancelableOutsideTouch(false).priority(-1);
            mLoadingDialog.show();
        }
    }

    @Override
    public void onReceivedDismissLoadingInstructions() {
        // Dropping the reference after dismissing means the next show instruction always builds a
        // new dialog.
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
        }
    }

    // ******************************************** * 开启/关闭Activity * ********************************************

    @Override
    public void onReceivedOpenAnimationConfig(int openAnimationType) {
        // Applies the opening transition at once: 2 and 1 select the two slide animations, and any
        // other value turns the transition off.
        if (openAnimationType == 2) {
            animLeftToRight();
        } else if (openAnimationType == 1) {// 执行动画顺序：从下到上
            animBottomToTop();
        } else {// 默认动画效果为：无
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Exit transition type read by finish(). It stays 0, meaning no transition, until the
     * presenter sends a value.
     */
    private int mClosedAnimationType = 0;

    @Override
    public void onReceivedCloseAnimationConfig(int closedAnimationType) {
        mClosedAnimationType = closedAnimationType;
    }

    /**
     * 获取录制参数
     */
    @Override
    public void onReceivedRecordParams(String title, MusicInstrumentAccompaniedLyricEntity mLyricEntity, int speed, int isManual, int type, int originScrollType, boolean isAgain) {
        // originScrollType serves as both the width and the height of the sticker preview and of
        // the image clip size. type is the length in milliseconds and becomes the max of the image
        // preview and both seek bars; the end label shows type / 1000 seconds, e.g. 185000 shows
        // 185 s. isAgain picks the close icon, and isManual is passed to the lyric view as its
        // starting chord index.
        musicInstrumentActivity_mspv_stickerPreview.setVideoSize(originScrollType, originScrollType);
        musicInstrumentActivity_mipv_customImagePreview.setClipSize(new int[]{originScrollType, originScrollType});
        musicInstrumentActivity_mipv_customImagePreview.setMax(type);
        musicInstrumentActivity_msb_progress.setMax(type);
        musicInstrumentActivity_msb_bar.setMax(type);
        musicInstrumentActivity_tv_progress.setText(TimeFormat.formatDuration(0));
        musicInstrumentActivity_tv_max.setText(TimeFormat.formatDuration((type / 1000)));
        musicInstrumentActivity_fl_editVolume.setVisibility(View.VISIBLE);
        musicInstrumentActivity_iv_close.setImageResource(isAgain ? R.drawable.button_room_cancel : R.drawable.mood_edit_return);
        musicInstrumentActivity_mialv_chord.setChords(mLyricEntity.mChords);
        musicInstrumentActivity_mialv_chord.setPitch(speed);
        musicInstrumentActivity_mialv_lyric.reset(mLyricEntity, true, false, false);
        musicInstrumentActivity_mialv_lyric.setCurrentChordIndex(isManual, false);
        musicInstrumentActivity_tv_name.setText(title);
        if (musicInstrumentActivity_titleView != null) {
            musicInstrumentActivity_titleView.setText(title);
        }
    }

    // ******************************************** * 开始/暂停录制 * ********************************************

    @Override
    public void onReceivedPlayStarted() {
        // Keeps a suggested GIF background in step with playback. isPlaying is read again in
        // onReceivedImages, when a newly loaded GIF finishes loading.
        musicInstrumentActivity_iv_startOrPause.setImageResource(R.drawable.mood_edit_rate_pause);
        Drawable drawable = musicInstrumentActivity_msiv_suggestImagePreview.getDrawable();
        if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).start();
        }
        isPlaying = true;
    }

    @Override
    public void onReceivedPlayStopped() {
        // Mirror of onReceivedPlayStarted: it shows the play icon, pauses a GIF background and
        // clears isPlaying.
        musicInstrumentActivity_iv_startOrPause.setImageResource(R.drawable.mood_edit_rate_play);
        Drawable drawable = musicInstrumentActivity_msiv_suggestImagePreview.getDrawable();
        if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).pause();
        }
        isPlaying = false;
    }

    @Override
    public void onPlayProgressUpdated(int totalProgress, boolean justTotal) {
        // Updates with justTotal carry the playback position to the custom image slideshow (only
        // while it is visible) and to both seek bars. Other updates refresh only the time label,
        // which itself changes only when the whole second changes.
        if (justTotal) {
            if (musicInstrumentActivity_mipv_customImagePreview.getVisibility() == View.VISIBLE) {
                musicInstrumentActivity_mipv_customImagePreview.setProgress(totalProgress);
            }
            musicInstrumentActivity_msb_progress.setProgress(totalProgress);
            musicInstrumentActivity_msb_bar.setProgress(totalProgress);
        } else {
            updateTimeView(totalProgress);
        }
    }

    // ******************************************** * Screenshot * ********************************************

    @Override
    public void onReceivedPrepareScreenshotInstructions(InstrumentAccompaniedScreenshotCallback callback) {
        // Rewinds every progress display to 0 and closes sticker edit mode, so the capture is
        // taken at the start of the piece with sticker editing off.
        musicInstrumentActivity_msb_progress.setProgress(0);
        musicInstrumentActivity_msb_bar.setProgress(0);
        updateTimeView(0);
        musicInstrumentActivity_mspv_stickerPreview.clearEditMode();
        // When a custom image slideshow is shown, the capture waits until its image for position 0
        // has loaded and then another GUIDE_ANIM_TIME (500 ms); a canceled load never calls the
        // callback. Otherwise the capture is posted to the UI thread straight away.
        if (musicInstrumentActivity_mipv_customImagePreview.getVisibility() == View.VISIBLE) {
            musicInstrumentActivity_mipv_customImagePreview.setProgress(0, new MoodImagePreviewView.ImageProgressChangeLoadedCallback() {
                @Override
                public void onLoadCompleted() {
                    // After loading the completion of the callback, wait for 500 milliseconds to take a screenshot
                    musicInstrumentActivity_mipv_customImagePreview.postDelayed(() -> callback.onScreenshot(musicInstrumentActivity_fl_videoArea), GUIDE_ANIM_TIME);
                }

                @Override
                public void onLoadCanceled() {
                    // Do nothing
                }
            });
        } else {
            onPostToUi(() -> callback.onScreenshot(musicInstrumentActivity_fl_videoArea));
        }
    }

    // ******************************************** * Editing Image Component * ********************************************

    @Override
    public void onReceivedOpenEditImageComponentInstruction(List<MoodImageCategoryEntity> categories, List<MoodCustomImageEntity> customImages) {
        // Builds the image component on first use, fills it with categories and custom images,
        // lets it prepare, then slides it in at 360dp while the progress area collapses.
        buildMoodEditImageComponentHolder().updateImages(categories, customImages);
        mMoodEditImageComponentHolder.processBeforeOpen();
        fadeInEditComponentArea(mMoodEditImageComponentHolder, mDipPxConversion.dip2Px(360), PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR, null);
    }

    @Override
    public void onReceivedImageCategories(List<MoodImageCategoryEntity> categories) {
        // Results that arrive before the image component was ever created are dropped. This
        // activity never clears the holder field, so after a close the component still receives
        // later results.
        if (mMoodEditImageComponentHolder != null) {
            mMoodEditImageComponentHolder.updateImages(categories, false);
        }
    }

    @Override
    public void onReceivedRequestImageCategoriesFailed() {
        if (mMoodEditImageComponentHolder != null) {
            mMoodEditImageComponentHolder.updateImagesFailed();
        }
    }

    @Override
    public void onReceivedImageCategoryImages(int imageCategoryIndex, MoodImageCategoryEntity imageCategory) {
        if (mMoodEditImageComponentHolder != null) {
            mMoodEditImageComponentHolder.updateCategoryImages(imageCategoryIndex, imageCategory);
        }
    }

    @Override
    public void onReceivedRequestImageCategoryImagesFailed(int imageCategoryIndex, MoodImageCategoryEntity imageCategory) {
        if (mMoodEditImageComponentHolder != null) {
            mMoodEditImageComponentHolder.updateCategoryImagesFailed(imageCategoryIndex, imageCategory);
        }
    }

    @Override
    public void onReceivedImageCategoryMoreImages(int imageCategoryIndex, MoodImageCategoryEntity imageCategory, boolean hasMore) {
        if (mMoodEditImageComponentHolder != null) {
            mMoodEditImageComponentHolder.appendCategoryImages(imageCategoryIndex, imageCategory, hasMore);
        }
    }

    @Override
    public void onReceivedRequestImageCategoryMoreImagesFailed(int imageCategoryIndex, MoodImageCategoryEntity imageCategory) {
        if (mMoodEditImageComponentHolder != null) {
            mMoodEditImageComponentHolder.appendCategoryImagesFailed(imageCategoryIndex, imageCategory);
        }
    }

    @Override
    public void onReceivedCloseEditImageComponentInstruction(boolean animation) {
        if (mMoodEditImageComponentHolder != null) {
            // processBeforeClose runs before the slide-out starts. The animation flag is not read;
            // the component always animates out.
            mMoodEditImageComponentHolder.processBeforeClose();
            fadeOutEditComponentArea(mMoodEditImageComponentHolder, PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR, null);
        }
    }

    // ******************************************** * Editing Audio Component * ********************************************

    /**
     * Last displayed progress, in seconds
     */
    private int mPreProgressTimeSeconds = -1;

    @Override
    public void onReceivedOpenEditVolumeComponentInstruction(MoodEditToneType[] toneList, MoodEditToneType currentTone, MoodEditReverberationType[] reverberationList, MoodEditReverberationType currentReverberation, MoodEditEqualizerType[] equalizerList, MoodEditEqualizerType currentEqualizer, MoodEditDeNoiseType[] deNoiseList, MoodEditDeNoiseType currentDeNoise, MoodEditDeEsserType[] deEsserList, MoodEditDeEsserType currentDeEsser, int musicVolume, int voiceVolume, int latencyScale, int slopScale, int customLatencyValue, int defaultSlopValue, int slopValue, int maxSlopValue, boolean confirmOpen, boolean showVideoSeekbar) {
        // The local shares its name with the field but holds the same object, because the builder
        // stores the holder in the field.
        MusicInstrumentAccompaniedEditVolumeComponentHolder mMoodEditVolumeComponentHolder = buildMoodEditVolumeComponentHolder();
        mMoodEditVolumeComponentHolder.updateVolumes(toneList, currentTone, reverberationList, currentReverberation, equalizerList, currentEqualizer, deNoiseList, currentDeNoise, deEsserList, currentDeEsser, musicVolume, voiceVolume, latencyScale, slopScale, customLatencyValue, defaultSlopValue, slopValue, maxSlopValue);
        // The component takes its current time in whole seconds and its max as the main bar's raw
        // max.
        mMoodEditVolumeComponentHolder.updateVideoProgress((musicInstrumentActivity_msb_progress.getProgress() / 1000));
        mMoodEditVolumeComponentHolder.updateVideoSbMaxProgress(musicInstrumentActivity_msb_progress.getMax());
        // inGuide comes from a stored helper flag. When it is true the panel opens at 80% of the
        // root height, otherwise at 40%; with a 2000 px root that is 1600 px versus 800 px.
        boolean inGuide = HelperUtils.getHelperAppInstance().getVolumeComponent();
        // MINI Form Height Percentage Base Data
        int miniTargetHeight = (int) (0.4f * mTotalHeight);
        // Guide Form Height Percentage Base Data
        int guideTargetHeight = (int) (0.8f * mTotalHeight);
        mMoodEditVolumeComponentHolder.isInGuide(inGuide);
        int openTargetHeight = inGuide ? guideTargetHeight : miniTargetHeight;
        // After the open animation ends, three conditions must hold: the panel is still attached,
        // no other height animation is running, and the guide is due. Then the guide is marked
        // shown, and 500 ms later the panel shrinks back to the 40% height, again only if it is
        // still attached and idle.
        fadeInEditComponentArea(mMoodEditVolumeComponentHolder, openTargetHeight, PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR, new LayoutChangeAnimationEndListener() {
            @Override
            public void onAnimationEnded() {
                View halfScreenLayout = mMoodEditVolumeComponentHolder.getRootView();
                if (halfScreenLayout.getParent() != null) {
                    // If no other layout animation is running, show the guide and shrink back after a short delay
                    if (mLayoutChangedAnimator == null && inGuide) {
                        // Mark the guide as shown
                        HelperUtils.getHelperAppInstance().addVolumeComponent();
                        // The guide can automatically resume after a slight delay.
                        halfScreenLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (halfScreenLayout.getParent() != null && mLayoutChangedAnimator == null) {
                                    changeBottomAreaHeight(miniTargetHeight, GUIDE_ANIM_TIME, null);
                                    mMoodEditVolumeComponentHolder.isInGuide(false);
                                }
                            }
                        }, GUIDE_ANIM_TIME);
                    }
                }
            }
        });
        // Seek bar visibility is applied right away; the panel is already attached at this point,
        // while still animating in.
        onReceivedShowOrHideVideoSeekBar(showVideoSeekbar);
    }

    @Override
    public void onReceivedCloseEditVolumeComponentInstruction(boolean animation) {
        if (mMoodEditVolumeComponentHolder != null) {
            // Stop Animation
            if (mLayoutChangedAnimator != null) {
                mLayoutChangedAnimator.cancel();
                mLayoutChangedAnimator = null;
            }
            fadeOutEditComponentArea(mMoodEditVolumeComponentHolder, PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR, null);
        }
        // The behavior event and the hiding of the component seek bar run even when the sound
        // panel was never created.
        BehaviorManager.ins().singleEvent("feedEditSetTuning");
        onReceivedShowOrHideVideoSeekBar(false);
    }

    // ******************************************** * Edit sticker components * ********************************************

    @Override
    public void onReceivedOpenEditStickerComponentInstruction(List<MoodStickerCategoryEntity> categories) {
        // As in the volume method, the local and the field hold the one holder returned by the
        // builder.
        MoodEditStickerComponentHolder mMoodEditStickerComponentHolder = buildMoodEditStickerComponentHolder();
        // true is passed only when opening; later category results pass false.
        mMoodEditStickerComponentHolder.updateStickers(categories, true);
        fadeInEditComponentArea(mMoodEditStickerComponentHolder, mDipPxConversion.dip2Px(360), PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR, null);
    }

    @Override
    public void onReceivedStickerCategories(List<MoodStickerCategoryEntity> categories) {
        // Like the image callbacks, sticker results are dropped until the sticker component
        // exists.
        if (mMoodEditStickerComponentHolder != null) {
            mMoodEditStickerComponentHolder.updateStickers(categories, false);
        }
    }

    @Override
    public void onReceivedRequestStickerCategoriesFailed() {
        if (mMoodEditStickerComponentHolder != null) {
            mMoodEditStickerComponentHolder.updateStickersFailed();
        }
    }

    @Override
    public void onReceivedMoodCategoryStickers(int stickerCategoryIndex, MoodStickerCategoryEntity stickerCategory) {
        if (mMoodEditStickerComponentHolder != null) {
            mMoodEditStickerComponentHolder.updateCategoryStickers(stickerCategoryIndex, stickerCategory);
        }
    }

    @Override
    public void onReceivedRequestMoodCategoryStickersFailed(int stickerCategoryIndex, MoodStickerCategoryEntity stickerCategory) {
        if (mMoodEditStickerComponentHolder != null) {
            mMoodEditStickerComponentHolder.updateCategoryMusicsFailed(stickerCategoryIndex, stickerCategory);
        }
    }

    @Override
    public void onReceivedStickerCategoryMoreStickers(int stickerCategoryIndex, MoodStickerCategoryEntity stickerCategory, boolean hasMore) {
        if (mMoodEditStickerComponentHolder != null) {
            mMoodEditStickerComponentHolder.appendCategoryStickers(stickerCategoryIndex, stickerCategory, hasMore);
        }
    }

    @Override
    public void onReceivedRequestStickerCategoryMoreStickersFailed(int stickerCategoryIndex, MoodStickerCategoryEntity stickerCategory) {
        if (mMoodEditStickerComponentHolder != null) {
            mMoodEditStickerComponentHolder.appendCategoryStickersFailed(stickerCategoryIndex, stickerCategory);
        }
    }

    @Override
    public void onReceivedCloseEditStickerComponentInstruction(boolean animation) {
        if (mMoodEditStickerComponentHolder != null) {
            // The animation flag is not read; the sticker component always slides out.
            fadeOutEditComponentArea(mMoodEditStickerComponentHolder, PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR, null);
        }
    }

    // ******************************************** * Other methods for editing components * ********************************************

    @Override
    public void onEditCustomImageClosed() {

    }

    /**
     * The custom image and sticker edit-mode callbacks here have empty bodies, so this screen
     * takes no action on them.
     */
    @Override
    public void onEditCustomImageOpened() {

    }

    @Override
    public void onEditModeClosed(int index, MoodAddedStickerEntity sticker) {

    }

    @Override
    public void onEditModeOpened(int index, MoodAddedStickerEntity sticker) {

    }

    @Override
    public void onEditStickerTouchMove() {

    }

    @Override
    public void onEditStickerTouchUp() {

    }

    @Override
    public void onReceivedImages(File mGifFile, List<MoodCustomImageEntity> customImages) {
        // Picks one of three backgrounds: a non-empty custom image list comes first, then a
        // suggested GIF file, then none. Each time, the image component, if already created, is
        // switched to the matching mode.
        if (customImages != null && customImages.size() > 0) {
            if (buildImagePreviewAdapter()) {
                mImagePreviewAdapter.refresh(customImages);
            }
            // Clears the drawable as well as hiding the view, so the previous GIF is dropped and
            // not just hidden.
            musicInstrumentActivity_msiv_suggestImagePreview.setImageDrawable(null);
            musicInstrumentActivity_msiv_suggestImagePreview.setVisibility(View.GONE);
            musicInstrumentActivity_mipv_customImagePreview.setVisibility(View.VISIBLE);
            if (mMoodEditImageComponentHolder != null) {
                mMoodEditImageComponentHolder.switchToCustomMode(customImages, false);
            }
        } else if (mGifFile != null) {
            // Local GIFs are loaded with memory and disk caching off. Once the image has loaded it
            // is paused unless playback is running, so the background stays still while playback
            // is stopped.
            ImageLoader.ins().displayGifImageFile(mGifFile, musicInstrumentActivity_msiv_suggestImagePreview, mLocalFileOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap gifFirstFrameBitmap) {
                    if (!isPlaying) {
                        Drawable drawable = musicInstrumentActivity_msiv_suggestImagePreview.getDrawable();
                        if (drawable instanceof GifDrawable) {
                            ((GifDrawable) drawable).pause();
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            musicInstrumentActivity_msiv_suggestImagePreview.setVisibility(View.VISIBLE);
            musicInstrumentActivity_mipv_customImagePreview.setVisibility(View.GONE);
            if (mMoodEditImageComponentHolder != null) {
                mMoodEditImageComponentHolder.switchToSuggestMode();
            }
        } else {
            musicInstrumentActivity_msiv_suggestImagePreview.setImageDrawable(null);
            musicInstrumentActivity_msiv_suggestImagePreview.setVisibility(View.GONE);
            musicInstrumentActivity_mipv_customImagePreview.setVisibility(View.GONE);
            if (mMoodEditImageComponentHolder != null) {
                mMoodEditImageComponentHolder.switchToSuggestMode();
            }
        }
    }

    /**
     * Set by the play started and play stopped callbacks. It is read only to decide whether a
     * freshly loaded GIF should be paused.
     */
    private boolean isPlaying;

    @Override
    public void onReceivedStickersInitialed(List<MoodAddedStickerEntity> stickers) {
        // The builder returns true whenever the adapter exists, and it first reattaches the
        // adapter if the preview holds a different one.
        if (buildStickerPreviewAdapter()) {
            mStickerPreviewAdapter.refreshStickers(stickers);
        }
    }

    @Override
    public void onReceivedStickersAdded(MoodAddedStickerEntity sticker, List<MoodAddedStickerEntity> stickers) {
        if (buildStickerPreviewAdapter()) {
            mStickerPreviewAdapter.appendSticker(stickers, sticker);
        }
    }

    @Override
    public void onReceivedStickerDeleted(int index, List<MoodAddedStickerEntity> stickers) {
        if (buildStickerPreviewAdapter()) {
            mStickerPreviewAdapter.removeSticker(index, stickers);
        }
    }

    @Override
    public void onReceivedToneChanged(MoodEditToneType tone, int currentStrengthValue) {
        // The panel highlight updates only if the sound component was created, but the strength
        // dialog is offered regardless of that.
        if (mMoodEditVolumeComponentHolder != null) {
            mMoodEditVolumeComponentHolder.updateTone(tone);
        }
        // Intensity adjustable
        if (!isFinishing() && tone.supportStrength) {
            // Chorus tones get their own slider title. Every slider change is forwarded with the
            // tone's engine id, and fromUser tells the presenter whether the user moved it.
            int strengthTitleStringRes = (tone.engineId == MoodEditToneType.chorusEngineId() ? R.string.sound_effects_chorus_strength_hint : R.string.sound_effects_adjust_strength_hint);
            SoundAdjustmentDialogFragment.make(this, tone.nameStringRes, strengthTitleStringRes, tone.defaultStrengthValue, currentStrengthValue, tone.maxStrengthValue, new SoundAdjustmentDialogFragment.Listener() {
                @Override
                public void onProgressChanged(int progress, boolean fromUser) {
                    mPresenter.changeToneStrength(tone.engineId, progress, fromUser);
                }
            }).show();
        }
    }

    @Override
    public void onReceivedReverberationChanged(MoodEditReverberationType reverberation, int currentStrengthValue) {
        if (mMoodEditVolumeComponentHolder != null) {
            mMoodEditVolumeComponentHolder.updateReverberation(reverberation);
        }
        // Intensity adjustable
        if (!isFinishing() && reverberation.supportStrength) {
            // Same flow as for tones, with a fixed reverberation title.
            SoundAdjustmentDialogFragment.make(this, reverberation.nameStringRes, R.string.mood_edit_reverberation, reverberation.defaultStrengthValue, currentStrengthValue, reverberation.maxStrengthValue, new SoundAdjustmentDialogFragment.Listener() {
                @Override
                public void onProgressChanged(int progress, boolean fromUser) {
                    mPresenter.changeReverberationStrength(reverberation.engineId, progress, fromUser);
                }
            }).show();
        }
    }

    @Override
    public void onReceivedEQChanged(MoodEditEqualizerType equalizer) {
        if (mMoodEditVolumeComponentHolder != null) {
            mMoodEditVolumeComponentHolder.updateEQ(equalizer);
        }
    }

    @Override
    public void onReceivedDeEsserChanged(MoodEditDeEsserType deEsser) {
        if (mMoodEditVolumeComponentHolder != null) {
            mMoodEditVolumeComponentHolder.updateDeEsser(deEsser);
        }
        // A null or closing de-esser never shows the hint. Otherwise the helper decides whether
        // the stored count still allows it; the count is raised before the popup appears under the
        // component seek bar for 5000 ms.
        if (deEsser != null && !MoodEditDeEsserType.isCloseType(deEsser.engineId)) {
            if (HelperUtils.getHelperAppInstance().canShowDeEsserBubbleTime() && musicInstrumentActivity_msb_bar != null) {
                HelperUtils.getHelperAppInstance().addDeEsserBubbleTime();
                PopupHint.make(PopupConfig.Type.LightBelow, this, musicInstrumentActivity_msb_bar, R.string.mood_edit_adjustment_panel_removed_spots_shown_bar).show(5000);
            }
        }
    }

    @Override
    public void onReceivedDeNoiseChanged(MoodEditDeNoiseType deNoise) {
        if (mMoodEditVolumeComponentHolder != null) {
            mMoodEditVolumeComponentHolder.updateDeNoise(deNoise);
        }
    }

    @Override
    public void onReceivedLyricScrolled(int index) {
        musicInstrumentActivity_mialv_lyric.setCurrentChordIndex(index, false);
    }

    @Override
    public void onReceivedChordClicked(String chordName) {
        musicInstrumentActivity_mialv_chord.playChordRecord(chordName);
    }

    @Override
    public void onReceivedPitchChanged(int pitch) {
        musicInstrumentActivity_mialv_chord.setPitch(pitch);
    }

    @Override
    public void onReceivedShowReturnDialogInstructions(MoodEditPageReturnDialog.MoodEditPageReturnDialogListener listener) {
        MoodEditPageReturnDialog.make(this, listener).show();
    }

    @Override
    public boolean onReceivedEditTune(MoodEditToneType tone) {
        // Each effect kind opens the confirm dialog with its own fixed code and returns whatever
        // that open call returns.
        return TuneConfirmDialog.open(this, 1);
    }

    @Override
    public boolean onReceivedEditReverberation(MoodEditReverberationType reverberation) {
        return TuneConfirmDialog.open(this, 2);
    }

    @Override
    public boolean onReceivedEditEqualizer(MoodEditEqualizerType equalizer) {
        return TuneConfirmDialog.open(this, 3);
    }

    @Override
    public boolean onReceivedDeNoise(MoodEditDeNoiseType deNoise) {
        return TuneConfirmDialog.open(this, 5);
    }

    @Override
    public boolean onReceivedDeEsser(MoodEditDeEsserType deEsser) {
        return TuneConfirmDialog.open(this, 4);
    }

    @Override
    public void onReceivedShowExperienceTip() {
        showOrHideExperienceVip(true);
    }

    @Override
    public void onReceivedDismissExperienceTip() {
        showOrHideExperienceVip(false);
    }

    @Override
    public void onReceivedShowRecordAgain() {
        if (musicInstrumentActivity_fl_rerecord != null) {
            musicInstrumentActivity_fl_rerecord.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedHideRecordAgain() {
        if (musicInstrumentActivity_fl_rerecord != null) {
            musicInstrumentActivity_fl_rerecord.setVisibility(View.GONE);
        }
    }

    // ******************************************** 高度调整器相关 ********************************************

    private interface LayoutChangeAnimationEndListener {
        /**
         * Called after a height animation finishes. changeBottomAreaHeight calls it only if its
         * animator is still the current one, while the fade animations call it in every case.
         */
        void onAnimationEnded();
    }

    /**
     * Show an editing component in the bottom area
     */
    private void fadeInEditComponentArea(final MoodEditComponentHolder componentHolder, final int openTargetHeight, final int progressAreaChangeType, final LayoutChangeAnimationEndListener listener) {
        // Ends any running height animation first, so its final sizes are applied before this one
        // reads the starting heights, then adds the component view. A view that was measured
        // before, such as one shown earlier, animates at once; a new view waits for its first
        // layout so its measured height is known for the slide-in.
        if (componentHolder == null) {
            return;
        }
        componentHolder.onWillAdd();
        stopAnyLayoutChangedAnimator();
        musicInstrumentActivity_fl_bottomArea.addView(componentHolder.getRootView());
        if (componentHolder.getRootView().getMeasuredHeight() > 0) {
            startFadeInEditComponentAreaAnim(componentHolder, openTargetHeight, progressAreaChangeType, listener);
            return;
        }
        // Wait for the first layout before animating
        componentHolder.getRootView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                componentHolder.getRootView().removeOnLayoutChangeListener(this);
                startFadeInEditComponentAreaAnim(componentHolder, openTargetHeight, progressAreaChangeType, listener);
            }
        });
    }

    private void fadeOutEditComponentArea(final MoodEditComponentHolder componentHolder, final int progressAreaChangeType, final LayoutChangeAnimationEndListener listener) {
        if (componentHolder == null) {
            return;
        }
        // The component is told it will be removed and is hidden before the slide-out. As with
        // fade-in, a view that was never measured waits for one layout pass before animating.
        componentHolder.onWillRemove();
        componentHolder.rootViewHide();
        stopAnyLayoutChangedAnimator();
        if (componentHolder.getRootView().getMeasuredHeight() > 0) {
            startFadeOutEditComponentAreaAnim(componentHolder, progressAreaChangeType, listener);
            return;
        }
        componentHolder.getRootView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                componentHolder.getRootView().removeOnLayoutChangeListener(this);
                startFadeOutEditComponentAreaAnim(componentHolder, progressAreaChangeType, listener);
            }
        });
    }

    /**
     * Animate the bottom editing area to a new height.
     *
     * @param bottomAreaTargetHeight bottomarea height
     */
    private void changeBottomAreaHeight(final int bottomAreaTargetHeight, final long duration, final LayoutChangeAnimationEndListener listener) {
        // Starts from the current height and moves linearly, so a shrink from 1600 to 800 px
        // passes 1400 px at a quarter of the duration.
        stopAnyLayoutChangedAnimator();
        final int bottomAreaInitHeight = musicInstrumentActivity_fl_bottomArea.getHeight();
        final int heightOffset = bottomAreaTargetHeight - bottomAreaInitHeight;
        mLayoutChangedAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mLayoutChangedAnimator.addUpdateListener(animation -> {
            // Setting Bottom Area Height
            updateViewHeight((int) (bottomAreaInitHeight + heightOffset * animation.getAnimatedFraction()), musicInstrumentActivity_fl_bottomArea, true);
        });
        mLayoutChangedAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the exact target height on end, which also runs when the animator is ended
                // or canceled early. The listener runs only if no newer animation has replaced
                // this one in mLayoutChangedAnimator.
                animation.removeAllListeners();
                updateViewHeight(bottomAreaTargetHeight, musicInstrumentActivity_fl_bottomArea, true);
                if (mLayoutChangedAnimator == animation) {
                    mLayoutChangedAnimator = null;
                    if (listener != null) {
                        listener.onAnimationEnded();
                    }
                }
            }
        });
        mLayoutChangedAnimator.setInterpolator(new LinearInterpolator());
        mLayoutChangedAnimator.setDuration(duration);
        mLayoutChangedAnimator.start();
    }

    /**
     * Height modification of the component view within the editing interface.
     *
     * @param componentHolder the editing component
     * @param viewTargetHeight target height of the component view; the bottom area changes by the same amount
     */
    private void changeEditComponentAreaHeight(MoodEditComponentHolder componentHolder, int viewTargetHeight) {
        if (componentHolder == null) {
            return;
        }
        // The component view and the bottom area change by the same offset, so the rest of the
        // bottom area keeps its size. A component going from 1000 to 600 px with the bottom area
        // at 1100 px leaves the bottom area at 700 px.
        stopAnyLayoutChangedAnimator();
        final int componentAreaInitHeight = componentHolder.getRootView().getHeight();
        final int componentAreaOffsetHeight = viewTargetHeight - componentAreaInitHeight;
        final int videoAreaInitHeight = musicInstrumentActivity_fl_bottomArea.getHeight();
        mLayoutChangedAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mLayoutChangedAnimator.addUpdateListener(animation -> {
            // Only the component update requests layout. The bottom area's new params take effect
            // in that same layout pass, because the component view sits inside the bottom area.
            updateViewHeight((int) (videoAreaInitHeight + animation.getAnimatedFraction() * componentAreaOffsetHeight), musicInstrumentActivity_fl_bottomArea, false);
            updateViewHeight((int) (componentAreaInitHeight + animation.getAnimatedFraction() * componentAreaOffsetHeight), componentHolder.getRootView(), true);
        });
        mLayoutChangedAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                updateViewHeight(videoAreaInitHeight + componentAreaOffsetHeight, musicInstrumentActivity_fl_bottomArea, false);
                updateViewHeight(viewTargetHeight, componentHolder.getRootView(), true);
                // Unlike changeBottomAreaHeight, this method has no end listener to notify.
                if (mLayoutChangedAnimator == animation) {
                    mLayoutChangedAnimator = null;
                }
            }
        });
        mLayoutChangedAnimator.setDuration(150);
        mLayoutChangedAnimator.start();
    }

    /**
     * Animate the editing component in, collapsing the title, edit type and progress areas
     */
    private void startFadeInEditComponentAreaAnim(final MoodEditComponentHolder componentHolder, final int openTargetHeight, final int progressAreaChangeType, final LayoutChangeAnimationEndListener listener) {
        // The component slides up from one measured height below its place. Meanwhile the title,
        // the edit type row and, for the appear/disappear type, the progress row shrink to 0 in
        // step, and the bottom area grows to the target; halfway through, a 120 px title is 60 px
        // tall.
        final int bottomAreaInitHeight = musicInstrumentActivity_fl_bottomArea.getHeight();
        final int height = openTargetHeight - bottomAreaInitHeight;
        final View rootView = componentHolder.getRootView();
        // The ObjectAnimator applies the slide to translationY itself; the update listener only
        // resizes the surrounding areas.
        mLayoutChangedAnimator = ObjectAnimator.ofFloat(rootView, "translationY", rootView.getMeasuredHeight(), 0.0f);
        mLayoutChangedAnimator.addUpdateListener(animation -> {
            float animatedFraction = animation.getAnimatedFraction();
            float offset = 1.0f - animatedFraction;
            // These updates only change params; the bottom area's requestLayout at the end of the
            // same update makes them take effect.
            updateViewHeight((int) (mTitleExpandHeight * offset), musicInstrumentActivity_fl_titleArea, false);
            updateViewHeight((int) (mEditSelectionAreaExpandHeight * offset), musicInstrumentActivity_ll_editTypeArea, false);
            // The progress row is collapsed only for the appear/disappear type; every caller in
            // this activity passes that type.
            if (progressAreaChangeType == PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR) {
                updateViewHeight((int) (mProgressAreaShrinkHeight * offset), musicInstrumentActivity_ll_progressArea, false);
            }
            updateViewHeight((int) (bottomAreaInitHeight + height * animatedFraction), musicInstrumentActivity_fl_bottomArea, true);
        });

        mLayoutChangedAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                // Snaps every area to its collapsed or target size and clears the translation, so
                // an animation that was ended early leaves the same state as one that ran to
                // completion.
                updateViewHeight(0, musicInstrumentActivity_fl_titleArea, false);
                updateViewHeight(0, musicInstrumentActivity_ll_editTypeArea, false);
                updateViewHeight(openTargetHeight, musicInstrumentActivity_fl_bottomArea, false);
                if (progressAreaChangeType == PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR) {
                    updateViewHeight(0, musicInstrumentActivity_ll_progressArea, false);
                }
                rootView.setTranslationY(0);
                if (mLayoutChangedAnimator == animation) {
                    mLayoutChangedAnimator = null;
                }
                // The listener is called even if a newer animation has replaced this one.
                if (listener != null) {
                    listener.onAnimationEnded();
                }
            }
        });
        mLayoutChangedAnimator.setDuration(150);
        mLayoutChangedAnimator.start();
    }

    /**
     * Animate the editing component out, restoring the title, edit type and progress areas
     */
    private void startFadeOutEditComponentAreaAnim(final MoodEditComponentHolder componentHolder, final int progressAreaChangeType, final LayoutChangeAnimationEndListener listener) {
        // Reverses the fade-in. The component slides down from its current offset by its own
        // height, while the title, the edit type row and, for the appear/disappear type, the
        // progress row grow back to the baseline heights from first layout, and the bottom area
        // returns to its baseline height.
        final int bottomAreaInitHeight = musicInstrumentActivity_fl_bottomArea.getHeight();
        final int height = mBottomAreaShrinkHeight - bottomAreaInitHeight;
        final View rootView = componentHolder.getRootView();
        mLayoutChangedAnimator = ObjectAnimator.ofFloat(rootView, "translationY", rootView.getTranslationY(), rootView.getMeasuredHeight());
        mLayoutChangedAnimator.addUpdateListener(animation -> {
            float animatedFraction = animation.getAnimatedFraction();
            updateViewHeight((int) (animatedFraction * mTitleExpandHeight), musicInstrumentActivity_fl_titleArea, false);
            updateViewHeight((int) (animatedFraction * mEditSelectionAreaExpandHeight), musicInstrumentActivity_ll_editTypeArea, false);
            if (progressAreaChangeType == PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR) {
                updateViewHeight((int) (animatedFraction * mProgressAreaShrinkHeight), musicInstrumentActivity_ll_progressArea, false);
            }
            updateViewHeight((int) (bottomAreaInitHeight + height * animatedFraction), musicInstrumentActivity_fl_bottomArea, true);
        });
        mLayoutChangedAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                updateViewHeight(mTitleExpandHeight, musicInstrumentActivity_fl_titleArea, false);
                updateViewHeight(mEditSelectionAreaExpandHeight, musicInstrumentActivity_ll_editTypeArea, false);
                updateViewHeight(mBottomAreaShrinkHeight, musicInstrumentActivity_fl_bottomArea, false);
                if (progressAreaChangeType == PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR) {
                    updateViewHeight(mProgressAreaShrinkHeight, musicInstrumentActivity_ll_progressArea, false);
                }

                // The component view leaves the bottom area only here, after the slide-out. It is
                // left translated down by its height; fade-in starts its own slide from that
                // offset anyway.
                musicInstrumentActivity_fl_bottomArea.removeView(rootView);
                rootView.setTranslationY(rootView.getMeasuredHeight());
                if (mLayoutChangedAnimator == animation) {
                    mLayoutChangedAnimator = null;
                }
                if (listener != null) {
                    listener.onAnimationEnded();
                }
            }
        });
        mLayoutChangedAnimator.setDuration(150);
        mLayoutChangedAnimator.start();
    }

    private void stopAnyLayoutChangedAnimator() {
        // Uses end() rather than cancel(): the running animation jumps to its final frame and runs
        // its end listener. That settles all sizes, and removes a fading-out view, before the next
        // animation reads the heights.
        if (mLayoutChangedAnimator != null && mLayoutChangedAnimator.isRunning()) {
            mLayoutChangedAnimator.end();
        }
    }

    // ******************************************** * Additional methods * ********************************************

    private void updateViewHeight(int height, View view, boolean invalidate) {
        // With invalidate false only the params change, and the new height waits for another
        // layout request. A view without layout params is left untouched.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = height;
            if (invalidate) {
                view.requestLayout();
            }
        }
    }

    private boolean buildImagePreviewAdapter() {
        // Double-checked creation under the activity's monitor. The adapter gets this activity as
        // listener and is attached to the custom image preview unless it already is; the method
        // returns true whenever the adapter exists.
        if (mImagePreviewAdapter == null) {
            synchronized (this) {
                if (mImagePreviewAdapter == null) {
                    mImagePreviewAdapter = new MoodImagePreviewAdapter();
                    mImagePreviewAdapter.setListener(this);
                }
            }
        }
        if (musicInstrumentActivity_mipv_customImagePreview != null) {
            if (musicInstrumentActivity_mipv_customImagePreview.getAdapter() != mImagePreviewAdapter) {
                musicInstrumentActivity_mipv_customImagePreview.setAdapter(mImagePreviewAdapter);
            }
        }
        return mImagePreviewAdapter != null;
    }

    private boolean buildStickerPreviewAdapter() {
        if (mStickerPreviewAdapter == null) {
            synchronized (this) {
                if (mStickerPreviewAdapter == null) {
                    mStickerPreviewAdapter = new MoodStickerPreviewAdapter();
                    mStickerPreviewAdapter.setListener(this);
                }
            }
        }
        if (musicInstrumentActivity_mspv_stickerPreview != null) {
            if (musicInstrumentActivity_mspv_stickerPreview.getAdapter() != mStickerPreviewAdapter) {
                musicInstrumentActivity_mspv_stickerPreview.setAdapter(mStickerPreviewAdapter);
            }
        }
        return mStickerPreviewAdapter != null;
    }

    private MoodEditImageComponentHolder buildMoodEditImageComponentHolder() {
        // Each holder is created once, under the activity's monitor, with the bottom area as
        // parent and this activity as listener. None of these fields is cleared afterwards, so a
        // closed component is reused on the next open.
        if (mMoodEditImageComponentHolder == null) {
            synchronized (this) {
                if (mMoodEditImageComponentHolder == null) {
                    mMoodEditImageComponentHolder = new MoodEditImageComponentHolder(musicInstrumentActivity_fl_bottomArea, this);
                }
            }
        }
        return mMoodEditImageComponentHolder;
    }

    private MusicInstrumentAccompaniedEditVolumeComponentHolder buildMoodEditVolumeComponentHolder() {
        if (mMoodEditVolumeComponentHolder == null) {
            synchronized (this) {
                if (mMoodEditVolumeComponentHolder == null) {
                    // The sound holder also receives mTotalHeight as it stands at creation time.
                    mMoodEditVolumeComponentHolder = new MusicInstrumentAccompaniedEditVolumeComponentHolder(musicInstrumentActivity_fl_bottomArea, this, mTotalHeight);
                }
            }
        }
        return mMoodEditVolumeComponentHolder;
    }

    private MoodEditStickerComponentHolder buildMoodEditStickerComponentHolder() {
        if (mMoodEditStickerComponentHolder == null) {
            synchronized (this) {
                if (mMoodEditStickerComponentHolder == null) {
                    mMoodEditStickerComponentHolder = new MoodEditStickerComponentHolder(musicInstrumentActivity_fl_bottomArea, this);
                }
            }
        }
        return mMoodEditStickerComponentHolder;
    }

    /**
     * Update the displayed playback time
     *
     * @param time progress in milliseconds
     */
    private void updateTimeView(int time) {
        // Converts milliseconds to whole seconds by integer division, e.g. 61500 becomes 61. It
        // updates the label and the sound panel only when that second changes; the -1 start value
        // makes the first call update them, even at 0.
        time = time / 1000;
        if (time != mPreProgressTimeSeconds) {
            mPreProgressTimeSeconds = time;
            musicInstrumentActivity_tv_progress.setText(TimeFormat.formatDuration(time));
            if (mMoodEditVolumeComponentHolder != null) {
                mMoodEditVolumeComponentHolder.updateVideoProgress(time);
            }
        }
    }

    /**
     * Click on listener
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            // Dispatches by view id. The video area entry closes whichever component is open; it
            // cannot fire while the custom image tab has removed that listener.
            int viewId = view.getId();
            if (viewId == R.id.musicInstrumentActivity_fl_close) {
                mPresenter.handleBackPressed();
            } else if (viewId == R.id.moodEditActivity_fl_saveDrafts) {
                mPresenter.saveDraft();
            } else if (viewId == R.id.musicInstrumentActivity_tv_publish) {
                mPresenter.publishMood();
            } else if (viewId == R.id.musicInstrumentActivity_fl_editBg) {
                mPresenter.openEditImageComponent();
            } else if (viewId == R.id.musicInstrumentActivity_fl_editVolume) {
                mPresenter.openEditVolumeComponent();
            } else if (viewId == R.id.musicInstrumentActivity_fl_editSticker) {
                mPresenter.openEditStickerComponent();
            } else if (viewId == R.id.musicInstrumentActivity_fl_videoArea) {
                mPresenter.closeAnyComponent(false);
            } else if (viewId == R.id.musicInstrumentActivity_iv_startOrPause) {
                mPresenter.playOrPause();
            } else if (viewId == R.id.mTvExperienceVipContentTip) {
                mPresenter.openVip();
            } else if (viewId == R.id.mIvExperienceVipClose) {
                mPresenter.doNotShowAgainExperienceTip();
            } else if (viewId == R.id.musicInstrumentActivity_fl_rerecord) {
                mPresenter.showRecordAgainHint();
            }
        }
    };

    /**
     * 播放进度条拖动监听器
     */
    private final MoodSeekBar.OnSeekListener mOnSeekListener = new MoodSeekBar.OnSimpleSeekListener() {
        @Override
        public void onSeekStart() {
            // Starting a drag pauses playback. Each move previews the position through
            // fanciedSeekTo and updates the time label; release does the real seekTo and resumes
            // unless the user paused manually.
            mPresenter.pause();
        }

        @Override
        public void onSeeking(int progress) {
            mPresenter.fanciedSeekTo(progress);
            updateTimeView(progress);
        }

        @Override
        public void onSeekEnd(int progress) {
            mPresenter.fanciedSeekTo(progress);
            mPresenter.seekTo(progress);
            if (!mPresenter.isManualPause()) {
                mPresenter.play();
            }
        }
    };

    /**
     * Posted by startTiming to return the component seek bar to its thin form after 3 s.
     */
    private final Runnable mRunnable = () -> setMoodSeekbarHeight(false);

    @Override
    public void onReceivedShowOrHideVideoSeekBar(boolean showOrHide) {
        // Does nothing until the sound panel exists. The bar is visible only while that panel is
        // attached and showOrHide is true; otherwise INVISIBLE keeps its space in the layout. Its
        // progress is copied from the main bar either way.
        if (mMoodEditVolumeComponentHolder != null) {
            if (mMoodEditVolumeComponentHolder.getRootView() != null && mMoodEditVolumeComponentHolder.getRootView().getParent() != null) {
                musicInstrumentActivity_msb_bar.setVisibility(showOrHide ? View.VISIBLE : View.INVISIBLE);
            } else {
                musicInstrumentActivity_msb_bar.setVisibility(View.INVISIBLE);
            }
            musicInstrumentActivity_msb_bar.setProgress(musicInstrumentActivity_msb_progress.getProgress());
        }
    }
    @Override
    public void onReceivedOpenEQParamsDialogInstructions(MoodEditEqualizerType equalizer) {
        // No dialog is shown while the activity is finishing. Parameter changes go to the
        // presenter as they happen, and the parameters are uploaded when the dialog is dismissed.
        if (isFinishing()) {
            return;
        }
        SoundEQParamsDialogFragment.make(this, equalizer, new SoundEQParamsDialogFragment.OnEQParamsCallbackListener() {
            @Override
            public void onEQParam(MoodEditEQParams params, boolean fromUser) {
                mPresenter.changeEQParam(params, fromUser);
            }

            @Override
            public void onDismiss() {
                mPresenter.uploadEQParams();
            }
        }).show();
    }

    /**
     * Editing Picture Component Listening
     */
    @Override
    public void onEditImageConfirmClicked() {
        // The image component callbacks below pass each user action to the presenter with its
        // arguments unchanged.
        mPresenter.closeEditImageComponent();
    }

    @Override
    public void onImageClicked(MoodImageEntity image) {
        mPresenter.changeImage(image);
    }

    @Override
    public void onCustomImageClicked() {
        mPresenter.customImage();
    }

    @Override
    public void onCustomImageSelected(MoodCustomImageEntity image, int imageIndex) {
        mPresenter.selectCustomImage(image, imageIndex);
    }

    @Override
    public void onCustomImageSelectCanceled() {
        mPresenter.cancelCustomImageSelect();
    }

    @Override
    public void onDropCustomImageClicked() {
        mPresenter.dropCustomImages();
    }

    @Override
    public void onAddMoreCustomImageClicked() {
        mPresenter.addMoreCustomImages();
    }

    @Override
    public void onDeleteCustomImageClicked(MoodCustomImageEntity image, int imageIndex) {
        mPresenter.deleteCustomImage(image, imageIndex);
    }

    @Override
    public boolean canCloseEditImage() {
        // Closing is allowed only once the custom image preview reports that its processing is
        // done.
        return musicInstrumentActivity_mipv_customImagePreview.isProcessDone();
    }

    @Override
    public void onEditImageTabChanged(boolean changeTabToSuggest, int currentSelectedCustomImageIndex) {
        // Suggest tab: the component is 360dp tall, stickers and the accompaniment overlay show,
        // image edit mode is off, and taps on the video close the component again. Custom tab: the
        // component height is the total height minus the video area width, the overlays are
        // hidden, the preview edits the selected image, and video taps are ignored.
        changeEditComponentAreaHeight(mMoodEditImageComponentHolder, changeTabToSuggest ? mDipPxConversion.dip2Px(360) : mTotalHeight - mVideoAreaWidth);
        if (changeTabToSuggest) {// Changed to suggested image
            musicInstrumentActivity_mspv_stickerPreview.setVisibility(View.VISIBLE);
            musicInstrumentActivity_fl_musicInstrumentAccompaniedArea.setVisibility(View.VISIBLE);
            musicInstrumentActivity_mipv_customImagePreview.closeEditMode();
            musicInstrumentActivity_fl_videoArea.setOnClickListener(mClickListener);
        } else {// Changed to Custom Image
            musicInstrumentActivity_mspv_stickerPreview.setVisibility(View.GONE);
            musicInstrumentActivity_fl_musicInstrumentAccompaniedArea.setVisibility(View.GONE);
            musicInstrumentActivity_mipv_customImagePreview.openEditModeWithPosition(currentSelectedCustomImageIndex);
            musicInstrumentActivity_fl_videoArea.setOnClickListener(null);
        }
    }

    @Override
    public void onRotateImageClicked(MoodCustomImageEntity image, int imageIndex) {
        // Rotate and flip clicks are ignored until the preview has finished loading the bitmap.
        if (musicInstrumentActivity_mipv_customImagePreview.isBitmapLoadCompleted()) {
            mPresenter.rotateImage(image, imageIndex);
        }
    }

    @Override
    public void onHorizontalTurnOverImageClicked(MoodCustomImageEntity image, int imageIndex) {
        if (musicInstrumentActivity_mipv_customImagePreview.isBitmapLoadCompleted()) {
            mPresenter.horizontalTurnOverImage(image, imageIndex);
        }
    }

    @Override
    public void onVerticalTurnOverImageClicked(MoodCustomImageEntity image, int imageIndex) {
        if (musicInstrumentActivity_mipv_customImagePreview.isBitmapLoadCompleted()) {
            mPresenter.verticalTurnOverImage(image, imageIndex);
        }
    }

    @Override
    public void onMoodImageFailedClicked() {
        mPresenter.requestImageCategories();
    }

    @Override
    public void onMoodImageNoneDataCategorySelected(int category, MoodImageCategoryEntity mMusicTag) {
        mPresenter.requestImageCategoryImages(category, mMusicTag);
    }

    @Override
    public void onMoodImageCategoryLoadMoreTrigger(int category, MoodImageCategoryEntity mMusicTag) {
        mPresenter.requestImageCategoryMoreImages(category, mMusicTag);
    }

    @Override
    public void onImageRangeChanged(int imageIndex, MoodCustomImageEntity image, float left, float top, float right, float bottom) {
        mPresenter.updateImageRange(imageIndex, image, left, top, right, bottom);
    }

    /**
     * Edit setting component listener
     */
    @Override
    public void onEditVolumeConfirmClicked() {
        // The sound panel callbacks forward each choice to the presenter; the long-click variants
        // return the presenter's boolean result.
        mPresenter.closeEditVolumeComponent();
    }

    @Override
    public void onToneClicked(MoodEditToneType tone) {
        mPresenter.changeTone(tone);
    }

    @Override
    public boolean onTuneLongClicked(MoodEditToneType tone) {
        return mPresenter.editTune(tone);
    }

    @Override
    public void onReverberationClicked(MoodEditReverberationType reverberation) {
        mPresenter.changeReverberation(reverberation);
    }

    @Override
    public boolean onReverberationLongClicked(MoodEditReverberationType reverberation) {
        return mPresenter.editReverberation(reverberation);
    }

    @Override
    public void onEQClicked(MoodEditEqualizerType equalizer) {
        mPresenter.changeEQ(equalizer);
    }

    @Override
    public boolean onEqualizerLongClicked(MoodEditEqualizerType equalizer) {
        return mPresenter.editEqualizer(equalizer);
    }

    @Override
    public void onDeNoiseClicked(MoodEditDeNoiseType deNoise) {
        mPresenter.changeDeNoise(deNoise);
    }

    @Override
    public boolean onDeNoiseLongClicked(MoodEditDeNoiseType deNoise) {
        return mPresenter.editDeNoise(deNoise);
    }

    @Override
    public void onDeEsserClicked(MoodEditDeEsserType deEsser) {
        mPresenter.changeDeEsser(deEsser);
    }

    @Override
    public boolean onDeEsserLongClicked(MoodEditDeEsserType deEsser) {
        return mPresenter.editDeEsser(deEsser);
    }

    @Override
    public void onMusicVolumeSelected(int musicVolume) {
        mPresenter.changeMusicVolume(musicVolume);
    }

    @Override
    public void onVoiceVolumeSelected(int voiceVolume) {
        mPresenter.changeVoiceVolume(voiceVolume);
    }

    @Override
    public void onVoiceAlignmentChanged(int voiceAlignment) {
        mPresenter.changeVoiceAlignment(voiceAlignment);
    }

    /**
     * Editing sticker component listening
     */
    @Override
    public void onEditStickerConfirmClicked() {
        mPresenter.closeEditStickerComponent();
    }

    @Override
    public void onMoodStickerClicked(MoodStickerEntity sticker) {
        mPresenter.addSticker(sticker);
    }

    @Override
    public void onMoodStickerFailedClicked() {
        mPresenter.requestStickerCategories();
    }

    @Override
    public void onMoodStickerNoneDataCategorySelected(int category, MoodStickerCategoryEntity mMusicTag) {
        mPresenter.requestStickerCategoryStickers(category, mMusicTag);
    }

    @Override
    public void onMoodStickerCategoryLoadMoreTrigger(int category, MoodStickerCategoryEntity mMusicTag) {
        mPresenter.requestStickerCategoryMoreStickers(category, mMusicTag);
    }

    @Override
    public void onStickerScaleChanged(int index, MoodAddedStickerEntity sticker, float scaleRatio) {
        mPresenter.scaleSticker(index, sticker, scaleRatio);
    }

    @Override
    public void onStickerRotateChanged(int index, MoodAddedStickerEntity sticker, float rotateAngle) {
        mPresenter.rotateSticker(index, sticker, rotateAngle);
    }

    @Override
    public void onOffsetStickerLocation(MoodAddedStickerEntity sticker, int index, float offsetX, float offsetY, int referenceWidth, int referenceHeight) {
        // The callback gives the sticker before its index, while the presenter call takes the
        // index first.
        mPresenter.offsetStickerLocation(index, sticker, offsetX, offsetY, referenceWidth, referenceHeight);
    }

    @Override
    public void onStickerDeleted(int index, MoodAddedStickerEntity sticker) {
        mPresenter.deleteSticker(index, sticker);
    }

    @Override
    public void onDismissExperienceTip() {
        mPresenter.dismissExperienceTip();
    }

    @Override
    public void onShowExperienceTip() {
        mPresenter.showExperienceTip();
    }

    /**
     * Determines whether a sub-component can capture touch events based on distance.
     * @param layout the touch-handling layout of the component
     * @param distance Distance moved
     * @return Whether it can capture touch events
     */
    @Override
    public boolean shouldProcessTouchEvent(TouchEventLinearLayout layout, int distance) {
        // MINI Form Height Percentage Base Data
        int miniTargetHeight = (int) (0.4f * mTotalHeight);
        // Decides whether the panel takes a drag of this distance. A positive distance is taken
        // while the bottom area is above the 40% height, a negative one while the area is shorter
        // than the touch layout's measured height; zero is never taken.
        int bottomAreaCurrentHeight = musicInstrumentActivity_fl_bottomArea.getHeight();
        boolean capture = false;
        if (distance > 0) {
            if (bottomAreaCurrentHeight > miniTargetHeight) {
                capture = true;
            }
        } else if (distance < 0) {
            if (bottomAreaCurrentHeight < layout.getMeasuredHeight()) {
                capture = true;
            }
        }
        return capture;
    }

    /**
     * Resize the bottom area by the touch distance and return the consumed offset.
     * @param layout the touch-handling layout of the component
     * @param distance the distance offset
     * @return consumed offset
     */
    @Override
    public int processTouchEvent(TouchEventLinearLayout layout, int distance) {
        // MINI Form Height Percentage Base Data
        int miniTargetHeight = (int) (0.4f * mTotalHeight);
        // Guide Form Height Percentage Base Data
        int guideTargetHeight = (int) (0.8f * mTotalHeight);
        int bottomAreaCurrentHeight = musicInstrumentActivity_fl_bottomArea.getHeight();
        // Actual Consumed Moving Distance
        int resultMoveY = 0;
        // Returns 0 without resizing in two cases: a negative drag while the layout is scrolled,
        // or a positive drag while the layout is scrolled to its surplus height and the panel is
        // already at 80%.
        if ((distance < 0 && layout.getScrollY() != 0) || (distance > 0 && layout.getScrollY() == layout.getSurplusHeight() && bottomAreaCurrentHeight == guideTargetHeight)) {
            return resultMoveY;
        }
        // Negative distances shrink the bottom area and positive ones grow it, clamped between 40%
        // and 80% of the total height; the return value is the applied change with its sign
        // flipped. With a 2000 px total, a height of 900 and a distance of -300, the change is
        // clamped to -100, the height becomes 800 and 100 is returned.
        if (distance < 0) {
            if (bottomAreaCurrentHeight > miniTargetHeight) {
                // Clamped height change
                int bottomAreaFinalHeight = RangesKt.coerceAtLeast(distance, miniTargetHeight - bottomAreaCurrentHeight);
                final int resultHeight = Math.max(bottomAreaCurrentHeight + bottomAreaFinalHeight, miniTargetHeight);
                updateViewHeight(resultHeight, musicInstrumentActivity_fl_bottomArea, true);
                // Actual Consumed Moving Distance
                resultMoveY = -bottomAreaFinalHeight;
            }
        } else if (distance > 0) {
            if (bottomAreaCurrentHeight < guideTargetHeight) {
                // Clamped height change
                int bottomAreaFinalHeight = RangesKt.coerceAtMost(distance, guideTargetHeight - bottomAreaCurrentHeight);
                final int resultHeight = Math.min(bottomAreaCurrentHeight + bottomAreaFinalHeight, guideTargetHeight);
                // Growing with a 2000 px total, a height of 1500 and a distance of 300: the change
                // is clamped to 100, the height reaches 1600 and -100 is returned.
                updateViewHeight(resultHeight, musicInstrumentActivity_fl_bottomArea, true);
                // Actual Consumed Moving Distance
                resultMoveY = - bottomAreaFinalHeight;
            }
        }
        return resultMoveY;
    }

    @Override
    public void processTitleBarY(int distance) {
        // MINI Form Height Percentage Base Data
        int miniTargetHeight = (int) (0.4f * mTotalHeight);
        // Guide Form Height Percentage Base Data
        int guideTargetHeight = (int) (0.8f * mTotalHeight);
        // Applies the distance to the bottom area without reporting how much was used. The
        // Math.max and Math.min calls keep the result between 40% and 80% of the total height;
        // from 900 px with a distance of -300 and a 2000 px total, it stops at 800.
        int bottomAreaCurrentHeight = musicInstrumentActivity_fl_bottomArea.getHeight();
        if (distance < 0) {
            if (bottomAreaCurrentHeight > miniTargetHeight) {
                // Clamped height change
                int bottomAreaFinalHeight = RangesKt.coerceAtMost(distance, bottomAreaCurrentHeight - miniTargetHeight);
                final int resultHeight = Math.max(bottomAreaCurrentHeight + bottomAreaFinalHeight, miniTargetHeight);
                updateViewHeight(resultHeight, musicInstrumentActivity_fl_bottomArea, true);
            }
        } else if (distance > 0) {
            if (bottomAreaCurrentHeight < guideTargetHeight) {
                // Clamped height change
                int bottomAreaFinalHeight = RangesKt.coerceAtLeast(distance, bottomAreaCurrentHeight - guideTargetHeight);
                final int resultHeight = Math.min(bottomAreaCurrentHeight + bottomAreaFinalHeight, guideTargetHeight);
                updateViewHeight(resultHeight, musicInstrumentActivity_fl_bottomArea, true);
            }
        }
    }

    @Override
    public void onReceivedDeEsserShowPassingAnchor(ArrayList<MoodSeekBarAnchor.AnchorEntity> anchors) {
        // Shows the passing anchors on the component seek bar, and while the sound panel is
        // attached, enlarges the bar for 3 s.
        if (musicInstrumentActivity_msb_bar != null) {
            musicInstrumentActivity_msb_bar.setPassingAnchor(anchors);
            if (mMoodEditVolumeComponentHolder != null && mMoodEditVolumeComponentHolder.getRootView() != null && mMoodEditVolumeComponentHolder.getRootView().getParent() != null) {
                startTiming();
            }
        }
    }

    @Override
    public void onReceivedDeEsserClearPassingAnchor() {
        if (musicInstrumentActivity_msb_bar != null) {
            musicInstrumentActivity_msb_bar.clearPassingAnchor();
        }
    }

    /**
     * Seek listener of the progress bar inside the sound effect component
     */
    private final MoodSeekBar.OnSeekListener mOnComponentSeekListener = new MoodSeekBar.OnSimpleSeekListener() {
        @Override
        public void onSeekTouch(boolean checked) {
            // When checked is true, the bar is first set thin and the panel time hidden; then
            // startTiming enlarges the bar and schedules its shrink after 3 s. When checked is
            // false, the bar is set large, the time shown, and any pending shrink removed.
            setMoodSeekbarHeight(!checked);
            setEditVolumeComponent(!checked);
            if (checked) {
                startTiming();
            } else {
                if (musicInstrumentActivity_msb_bar != null) {
                    musicInstrumentActivity_msb_bar.removeCallbacks(mRunnable);
                }
            }
        }

        @Override
        public void onSeekStart() {
            mPresenter.pause();
        }

        @Override
        public void onSeeking(int progress) {
            // While this bar is dragged, the main progress bar follows it, so both show the same
            // position.
            mPresenter.fanciedSeekTo(progress);
            if (musicInstrumentActivity_msb_progress != null) {
                musicInstrumentActivity_msb_progress.setProgress(progress);
            }
            updateTimeView(progress);
        }

        @Override
        public void onSeekEnd(int progress) {
            mPresenter.fanciedSeekTo(progress);
            mPresenter.seekTo(progress);
            if (!mPresenter.isManualPause()) {
                mPresenter.play();
            }
        }
    };

    /**
     * Experience VIP
     *
     * @param isShow whether to show the tip
     */
    private void showOrHideExperienceVip(boolean isShow) {
        if (mClExperienceVipRoot == null) {
            return;
        }
        // Nothing is animated when the bar already sits at the target offset: 0 means shown, 26dp
        // means hidden.
        if (isShow && mClExperienceVipRoot.getTranslationY() == 0) {
            return;
        }
        if (!isShow && mClExperienceVipRoot.getTranslationY() == mDipPxConversion.dip2Px(26)) {
            return;
        }
        float byTranslation = isShow ? mDipPxConversion.dip2Px(26) : 0;
        float translationY = !isShow ? mDipPxConversion.dip2Px(26) : 0;
        // The later translationY call sets the end value, 0 to show or 26dp to hide. The tag is 1
        // while the 300 ms animation runs and 0 afterwards.
        ViewCompat.animate(mClExperienceVipRoot).translationYBy(byTranslation) // 从当前位置平移
                .translationY(translationY) // translationY 属性最终值
                .setDuration(300).setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        if (mClExperienceVipRoot != null) {
                            mClExperienceVipRoot.setTag(1);
                        }
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        if (mClExperienceVipRoot != null) {
                            mClExperienceVipRoot.setTag(0);
                        }
                    }
                }).start();
    }

    /**
     * Modify the height of the slider.
     * isEdit Whether in editing mode.
     */
    private void setMoodSeekbarHeight(boolean isEdit) {
        if (musicInstrumentActivity_msb_bar == null) {
            return;
        }
        // Edit form: a 4dp track with a 13dp thumb. Idle form: a 3dp track with a 3dp thumb.
        if (isEdit) {
            musicInstrumentActivity_msb_bar.setBackgroundHeightAndThumbSize(DipPxConversion.dip2px(4), DipPxConversion.dip2px(13));
        } else {
            musicInstrumentActivity_msb_bar.setBackgroundHeightAndThumbSize(DipPxConversion.dip2px(3), DipPxConversion.dip2px(3));
        }
    }

    /**
     * Countdown delay hide
     */
    private void startTiming() {
        if (musicInstrumentActivity_msb_bar == null) {
            return;
        }
        // Restarts the 3 s countdown; removing the pending runnable first means repeated calls
        // keep only one shrink scheduled.
        setMoodSeekbarHeight(true);
        musicInstrumentActivity_msb_bar.removeCallbacks(mRunnable);
        musicInstrumentActivity_msb_bar.postDelayed(mRunnable, 3000);
    }

    /**
     * Show or hide the time in the sound effect component
     *
     * @param isCanVisible whether the time may be shown
     */
    private void setEditVolumeComponent(boolean isCanVisible) {
        if (mMoodEditVolumeComponentHolder != null) {
            // The time is shown only while the panel is attached; a detached panel always has it
            // hidden.
            if (mMoodEditVolumeComponentHolder.getRootView() != null && mMoodEditVolumeComponentHolder.getRootView().getParent() != null) {
                mMoodEditVolumeComponentHolder.showOrHideTime(isCanVisible);
            } else {
                mMoodEditVolumeComponentHolder.showOrHideTime(false);
            }
        }
    }
}
