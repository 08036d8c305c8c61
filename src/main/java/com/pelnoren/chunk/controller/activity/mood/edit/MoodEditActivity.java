/*
 * Serves as the view side of an MVP editor screen for a recorded mood clip. It forwards clicks,
 * seek-bar drags and callbacks from the component holders and preview adapters to mPresenter, and
 * it renders the presenter's onReceived… instructions onto the preview, seek bars, cover and
 * panels. The edit panels (dialogue, image, music, volume, sticker, cover) are holders built on
 * first use. On open, a holder's root view is added to the bottom area and slid in while the
 * title, edit-type row and progress area collapse; on close the root slides out and those heights
 * are restored. All layout animations share the single mLayoutChangedAnimator field, and any
 * running one is ended before a new one starts. The restore targets are heights captured once in
 * the first global layout pass. Playback progress flows from the presenter into the seek bars,
 * time label, cover fade and previews; during a drag the view calls fanciedSeekTo and then seekTo
 * on release.
 */
package com.pelnoren.chunk.controller.activity.mood.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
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
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.lyric.view.LyricView3ExtendChorus;
import com.pelnoren.chunk.app.lyric.view.LyricViewTouchScrollListener;
import com.pelnoren.chunk.app.lyric.view.SimpleItemDecoration;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.popup.PopupConfig;
import com.pelnoren.chunk.app.tools.hint.popup.PopupHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.DipPxConversionCache;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.AutoAdaptSquareMinFrameLayout;
import com.pelnoren.chunk.app.widget.MoodCoverView;
import com.pelnoren.chunk.app.widget.MoodDialoguePreviewView;
import com.pelnoren.chunk.app.widget.MoodImagePreviewView;
import com.pelnoren.chunk.app.widget.MoodScoreConstraintLayout;
import com.pelnoren.chunk.app.widget.MoodSeekBar;
import com.pelnoren.chunk.app.widget.MoodSeekBarAnchor;
import com.pelnoren.chunk.app.widget.MoodSquareImageView;
import com.pelnoren.chunk.app.widget.MoodStickerPreviewView;
import com.pelnoren.chunk.app.widget.mood.TouchEventLinearLayout;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.dialog.SoundAdjustmentDialogFragment;
import com.pelnoren.chunk.controller.activity.mood.dialog.SoundEQParamsDialogFragment;
import com.pelnoren.chunk.controller.activity.mood.edit.cover.MoodCoverStyle;
import com.pelnoren.chunk.controller.activity.mood.edit.cover.MoodEditCoverComponentHolder;
import com.pelnoren.chunk.controller.activity.mood.edit.dialogue.MoodDialogueStyle;
import com.pelnoren.chunk.controller.activity.mood.edit.dialogue.MoodEditDialogueComponentHolderV2;
import com.pelnoren.chunk.controller.activity.mood.edit.export.MoodVideoScreenshotCallback;
import com.pelnoren.chunk.controller.activity.mood.edit.image.MoodEditImageComponentHolder;
import com.pelnoren.chunk.controller.activity.mood.edit.music.MoodEditMusicComponentHolder;
import com.pelnoren.chunk.controller.activity.mood.edit.sticker.MoodEditStickerComponentHolder;
import com.pelnoren.chunk.controller.activity.mood.edit.volume.MoodEditVolumeComponentHolder;
import com.pelnoren.chunk.controller.adapter.mood.edit.MoodDialoguePreviewAdapter;
import com.pelnoren.chunk.controller.adapter.mood.edit.MoodImagePreviewAdapter;
import com.pelnoren.chunk.controller.adapter.mood.edit.MoodStickerPreviewAdapter;
import com.pelnoren.chunk.controller.dialog.TuneConfirmDialog;
import com.pelnoren.chunk.controller.dialog.mood.MoodEditDialogueContentDialog;
import com.pelnoren.chunk.controller.dialog.mood.MoodEditPageReturnDialog;
import com.pelnoren.chunk.model.mood.edit.MoodAddedStickerEntity;
import com.pelnoren.chunk.model.mood.edit.MoodCustomImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueColorEntity;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueEntity;
import com.pelnoren.chunk.model.mood.edit.MoodEditDeEsserType;
import com.pelnoren.chunk.model.mood.edit.MoodEditDeNoiseType;
import com.pelnoren.chunk.model.mood.edit.MoodEditEQParams;
import com.pelnoren.chunk.model.mood.edit.MoodEditEqualizerType;
import com.pelnoren.chunk.model.mood.edit.MoodEditReverberationType;
import com.pelnoren.chunk.model.mood.edit.MoodEditToneType;
import com.pelnoren.chunk.model.mood.edit.MoodImageCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodMusicCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.edit.MoodStickerCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodStickerEntity;
import com.pelnoren.chunk.model.mood.record.MoodCharacterRecordEntity;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.ranges.RangesKt;

import pl.droidsonroids.gif.GifDrawable;

public class MoodEditActivity extends BaseMVPFrameActivity<MoodEditContract.IPresenter, MoodEditContract.IModel>
        implements MoodEditContract.IView, MoodEditDialogueComponentHolderV2.MoodEditDialogComponentListener2, MoodEditImageComponentHolder.MoodEditImageListener,
        MoodEditMusicComponentHolder.MoodEditMusicListener, MoodEditStickerComponentHolder.MoodEditStickerListener,
        MoodDialoguePreviewAdapter.MoodDialoguePreviewAdapterListener, MoodImagePreviewAdapter.MoodImagePreviewAdapterListener,
        MoodStickerPreviewAdapter.MoodStickerPreviewAdapterListener, MoodEditVolumeComponentHolder.MoodEditVolumeListener,
        MoodDialoguePreviewView.DialogueDisplayingListener,
        MoodEditCoverComponentHolder.MoodEditCoverListener {

    /**
     * Every open and close call in this class passes this value. It makes the slide animations
     * collapse the progress area to 0 on open and restore it to mProgressAreaShrinkHeight on
     * close; any other value would leave the progress area's height untouched.
     */
    private static final int PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR = 1;

    private ConstraintLayout moodEditActivity_cl_titleArea;
    private LinearLayout moodEditActivity_ll_root;
    private TextView moodEditActivity_titleView;
    private FrameLayout moodEditActivity_fl_close;
    private LinearLayout moodEditActivity_tv_publish;
    private LinearLayout moodEditActivity_fl_saveDrafts;
    private TextView moodEditActivity_tv_progress;
    private TextView moodEditActivity_tv_max;
    private MoodDialoguePreviewView moodEditActivity_mdpv_dialoguePreview;
    private MoodSeekBar moodEditActivity_msb_progress;
    private ImageView moodEditActivity_iv_startOrPause;
    private ImageView moodEditActivity_iv_close;
    private MoodStickerPreviewView moodEditActivity_mspv_stickerPreview;
    private MoodCoverView moodEditActivity_mvc_cover;
    private TextView moodEditActivity_mvc_score;
    private FrameLayout moodEditActivity_fl_videoArea;
    private LinearLayout moodEditActivity_ll_progressArea;
    private FrameLayout moodEditActivity_fl_bottomArea;
    private LinearLayout moodEditActivity_ll_editTypeArea;
    private FrameLayout moodEditActivity_fl_editCover;
    private FrameLayout moodEditActivity_fl_editWord;
    private FrameLayout moodEditActivity_fl_editBg;
    private FrameLayout moodEditActivity_fl_editMusic;
    private FrameLayout moodEditActivity_fl_editVolume;
    private FrameLayout moodEditActivity_fl_editSticker;
    private ImageView moodEditActivity_mvc_score_image;
    private View moodEditActivity_mvc_ll_score;
    private LinearLayout moodEditActivity_fl_rerecord;
    private LinearLayout moodEditActivity_ll_switchChorusImageAvatar;
    /**
     * Secondary seek bar that follows the main one and is only shown while the volume panel is
     * attached. startTiming thickens it for three seconds and mRunnable thins it again.
     */
    private MoodSeekBarAnchor moodEditActivity_msb_bar;
    private BaseTextView moodEditActivity_tv_feedback;
    private BaseTextView moodEditActivity_tv_placeholder;
    private BaseTextView moodEditActivity_tv_match_result;
    /**
     * Lyric list shown in the chorus lyric panel. onReceivedAccompanyLyricInformation configures
     * it, and its touch scroll cancels the pending lyric check.
     */
    private LyricView3ExtendChorus moodEditActivity_lv_lyricForShow;

    /**
     * At most one content dialog is kept: opening a new one first dismisses the old one, and
     * closing resets this to null.
     */
    private DialogHint mEditDialogueContentDialog;
    /**
     * Null whenever no loading dialog is tracked. Dismissing sets it back to null, so the next
     * display request builds a new dialog.
     */
    private DialogHint mLoadingDialog;

    /**
     * The video views come from one ViewStub and the image views from another, and
     * onReceivedRecordParams inflates only one of them. The other group stays null for the life of
     * the screen, which is why so many methods null-check these fields.
     */
    private AutoAdaptSquareMinFrameLayout moodEditActivity_mipv_video_root;
    private MoodImagePreviewView moodEditActivity_mipv_customImagePreview;
    private ImageView moodEditActivity_msiv_suggestImagePreview;
    private TextureView moodEditActivity_mipv_TextureView;
    private AutoAdaptSquareMinFrameLayout moodEditActivity_mipv_match_result;
    private MoodScoreConstraintLayout moodEditActivity_cl_lyric_root;
    /**
     * These four heights are captured once in the first global layout, while the screen is in its
     * default state with no panel open. The slide animations use them as the full sizes to
     * collapse from and restore to; they are 0 until that layout runs.
     */
    private int mTitleExpandHeight;
    private int mBottomAreaShrinkHeight;
    private int mEditSelectionAreaExpandHeight;
    private int mProgressAreaShrinkHeight;
    /**
     * Each holder is built on first open and reused afterwards, so a non-null holder does not mean
     * its panel is showing. Code that needs to know whether a panel is on screen checks
     * getRootView().getParent() instead.
     */
    private MoodEditDialogueComponentHolderV2 mMoodEditDialogueComponentHolder;
    private MoodEditImageComponentHolder mMoodEditImageComponentHolder;
    private MoodEditMusicComponentHolder mMoodEditMusicComponentHolder;
    private MoodEditVolumeComponentHolder mMoodEditVolumeComponentHolder;
    private MoodEditStickerComponentHolder mMoodEditStickerComponentHolder;
    private MoodEditCoverComponentHolder mMoodEditCoverComponentHolder;
    private MoodDialoguePreviewAdapter mDialoguePreviewAdapter;
    private MoodImagePreviewAdapter mImagePreviewAdapter;
    private MoodStickerPreviewAdapter mStickerPreviewAdapter;
    /**
     * The one layout animation currently running, or null when idle. End listeners act only if
     * this still points to their own animator, so a superseded animation never fires its
     * follow-up; the volume guide also waits for it to be null.
     */
    private ValueAnimator mLayoutChangedAnimator;
    private ConstraintLayout mClExperienceVipRoot;
    /**
     * Mirrors the play state reported by onReceivedPlayStarted and onReceivedPlayStopped. A GIF
     * that finishes loading while this is false is paused at once.
     */
    private boolean isPlaying;
    /**
     * updateCoverView stores the last computed cover visibility and alpha here even when it cannot
     * apply them, and onEditImageTabChanged restores them when the image tab returns.
     */
    private int mCoverVisibility;
    private float mCoverAlpha;
    /**
     * Surface that wraps the TextureView's SurfaceTexture. It is released and replaced each time a
     * texture becomes available and set to null after the texture is destroyed.
     */
    private Surface mSurface;
    /**
     * Height of the root layout from the first layout pass. The volume panel uses 40% and 80% of
     * it as its short and tall heights; for example, 2000px gives 800px and 1600px.
     */
    private int mTotalHeight;
    private final DipPxConversionCache mDipPxConversion = new DipPxConversionCache();
    /**
     * Posted 4 seconds after a verified lyric panel opens, and removed when the user scrolls the
     * lyrics or the panel's exit animation ends. When it runs, it asks the presenter whether the
     * lyric preview should be hidden.
     */
    private final Runnable mLyricRunnable = () -> mPresenter.checkLyricsPreviewIsHide();

    /**
     * The materials do not travel in the Intent; they are parked with
     * buildActivityDataTransmitHolder before the start. The two flags are added as extras with
     * value 1 only when true and are otherwise absent.
     */
    public static void open(Activity context, MoodMaterials materials, boolean isFromJoinedChallenge, boolean isFromDraft) {
        Intent intent = new Intent(context, MoodEditActivity.class);
        MoodMaterials.buildActivityDataTransmitHolder(materials);
        if (isFromJoinedChallenge) {
            intent.putExtra("is", 1);
        }
        if (isFromDraft) {
            intent.putExtra("mood_from_draft", 1);
        }
        context.startActivity(intent);
    }

    /**
     * Same setup as open, but the result comes back to the caller under requestCode. The two
     * launchers build identical Intents, so a change to one should be made to both.
     */
    public static void openForResult(int requestCode, Activity context, MoodMaterials materials, boolean isFromJoinedChallenge, boolean isFromDraft) {
        Intent intent = new Intent(context, MoodEditActivity.class);
        MoodMaterials.buildActivityDataTransmitHolder(materials);
        if (isFromJoinedChallenge) {
            intent.putExtra("is", 1);
        }
        if (isFromDraft) {
            intent.putExtra("mood_from_draft", 1);
        }
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected MoodEditContract.IPresenter providePresenter() {
        return new MoodEditPresenter();
    }

    @Override
    protected MoodEditContract.IModel provideModel() {
        return new MoodEditModel();
    }

    @Override
    protected void onInitFuture() {
        // Runs before the views exist. It sets the status bar handling, keeps the screen on while
        // editing and claims headset media-button events for this screen.
        supportStatusBar(false);
        setKeepScreenOn();
        super.setInterceptHeadsetMedia(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_mood_edit_layout);
        moodEditActivity_cl_titleArea = findViewById(R.id.moodEditActivity_cl_titleArea);
        // Passes the title area to the base class, which adjusts it for the status bar. This
        // happens before the first layout, so the captured mTitleExpandHeight already includes
        // that adjustment.
        supportTitleView(moodEditActivity_cl_titleArea, true);
        moodEditActivity_ll_root = findViewById(R.id.moodEditActivity_ll_root);
        moodEditActivity_titleView = findViewById(R.id.moodEditActivity_titleView);
        moodEditActivity_fl_close = findViewById(R.id.moodEditActivity_fl_close);
        moodEditActivity_tv_publish = findViewById(R.id.moodEditActivity_tv_publish);
        moodEditActivity_fl_saveDrafts = findViewById(R.id.moodEditActivity_fl_saveDrafts);
        moodEditActivity_tv_progress = findViewById(R.id.moodEditActivity_tv_progress);
        moodEditActivity_tv_max = findViewById(R.id.moodEditActivity_tv_max);
        moodEditActivity_mdpv_dialoguePreview = findViewById(R.id.moodEditActivity_mdpv_dialoguePreview);
        moodEditActivity_iv_startOrPause = findViewById(R.id.moodEditActivity_iv_startOrPause);
        moodEditActivity_iv_close = findViewById(R.id.moodEditActivity_iv_close);
        moodEditActivity_mspv_stickerPreview = findViewById(R.id.moodEditActivity_mspv_stickerPreview);
        moodEditActivity_mvc_cover = findViewById(R.id.moodEditActivity_mvc_cover);
        moodEditActivity_mvc_score = findViewById(R.id.moodEditActivity_mvc_score);
        moodEditActivity_fl_videoArea = findViewById(R.id.moodEditActivity_fl_videoArea);
        moodEditActivity_ll_progressArea = findViewById(R.id.moodEditActivity_ll_progressArea);
        moodEditActivity_fl_bottomArea = findViewById(R.id.moodEditActivity_fl_bottomArea);
        moodEditActivity_ll_editTypeArea = findViewById(R.id.moodEditActivity_ll_editTypeArea);
        moodEditActivity_fl_editCover = findViewById(R.id.moodEditActivity_fl_editCover);
        moodEditActivity_fl_editWord = findViewById(R.id.moodEditActivity_fl_editWord);
        moodEditActivity_fl_editBg = findViewById(R.id.moodEditActivity_fl_editBg);
        moodEditActivity_fl_editMusic = findViewById(R.id.moodEditActivity_fl_editMusic);
        moodEditActivity_fl_editVolume = findViewById(R.id.moodEditActivity_fl_editVolume);
        moodEditActivity_fl_editSticker = findViewById(R.id.moodEditActivity_fl_editSticker);
        moodEditActivity_msb_progress = findViewById(R.id.moodEditActivity_msb_progress);
        moodEditActivity_mvc_score_image = findViewById(R.id.moodEditActivity_mvc_score_image);
        moodEditActivity_mvc_ll_score = findViewById(R.id.moodEditActivity_mvc_ll_score);
        mClExperienceVipRoot = findViewById(R.id.mClExperienceVipRoot);
        moodEditActivity_fl_rerecord = findViewById(R.id.moodEditActivity_fl_rerecord);
        moodEditActivity_ll_switchChorusImageAvatar = findViewById(R.id.moodEditActivity_ll_switchChorusImageAvatar);
        moodEditActivity_msb_bar = findViewById(R.id.moodEditActivity_msb_bar);
        moodEditActivity_tv_feedback = findViewById(R.id.moodEditActivity_tv_feedback);
        moodEditActivity_tv_placeholder = findViewById(R.id.moodEditActivity_tv_placeholder);
        moodEditActivity_mipv_match_result = findViewById(R.id.moodEditActivity_mipv_match_result);
        moodEditActivity_tv_match_result = findViewById(R.id.moodEditActivity_tv_match_result);
        moodEditActivity_cl_lyric_root = findViewById(R.id.moodEditActivity_cl_lyric_root);
        moodEditActivity_lv_lyricForShow = findViewById(R.id.moodEditActivity_lv_lyricForShow);
        // These views belong to the experience tip, which showOrHideExperienceVip slides by moving
        // mClExperienceVipRoot. Only click listeners are needed for them, so they stay local
        // variables.
        BaseTextView mBtEc = findViewById(R.id.mTvExperienceVipContentTip);
        ImageView mIvEc = findViewById(R.id.mIvExperienceVipClose);
        moodEditActivity_fl_close.setOnClickListener(mClickListener);
        moodEditActivity_tv_publish.setOnClickListener(mClickListener);
        moodEditActivity_fl_saveDrafts.setOnClickListener(mClickListener);
        moodEditActivity_iv_startOrPause.setOnClickListener(mClickListener);
        moodEditActivity_fl_editCover.setOnClickListener(mClickListener);
        moodEditActivity_fl_editWord.setOnClickListener(mClickListener);
        moodEditActivity_fl_editBg.setOnClickListener(mClickListener);
        moodEditActivity_fl_editMusic.setOnClickListener(mClickListener);
        moodEditActivity_fl_editVolume.setOnClickListener(mClickListener);
        moodEditActivity_fl_editSticker.setOnClickListener(mClickListener);
        moodEditActivity_fl_videoArea.setOnClickListener(mClickListener);
        moodEditActivity_mvc_ll_score.setOnClickListener(mClickListener);
        mBtEc.setOnClickListener(mClickListener);
        mIvEc.setOnClickListener(mClickListener);
        moodEditActivity_fl_rerecord.setOnClickListener(mClickListener);
        moodEditActivity_ll_switchChorusImageAvatar.setOnClickListener(mClickListener);
        moodEditActivity_tv_feedback.setOnClickListener(mClickListener);
        // The listener removes itself on its first call, so the sizes are sampled once, from the
        // default layout. mVideoAreaWidth later sizes the image editor's tall tab, and the other
        // heights are the restore targets for every panel animation.
        moodEditActivity_ll_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                moodEditActivity_ll_root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (moodEditActivity_mdpv_dialoguePreview != null) {
                    mVideoAreaWidth = moodEditActivity_mdpv_dialoguePreview.getWidth();
                }
                mTotalHeight = moodEditActivity_ll_root.getHeight();
                mTitleExpandHeight = moodEditActivity_cl_titleArea.getHeight();
                mBottomAreaShrinkHeight = moodEditActivity_fl_bottomArea.getHeight();
                mEditSelectionAreaExpandHeight = moodEditActivity_ll_editTypeArea.getHeight();
                mProgressAreaShrinkHeight = moodEditActivity_ll_progressArea.getHeight();
            }
        });

        if (moodEditActivity_mdpv_dialoguePreview != null) {
            moodEditActivity_mdpv_dialoguePreview.setDialogueDisplayingListener(this);
        }

        // The main bar drives normal seeking. The secondary bar gets its own listener, which also
        // controls its thickness and the volume panel's time label.
        moodEditActivity_msb_progress.setSeekListener(mOnSeekListener);
        moodEditActivity_msb_bar.setSeekListener(mOnComponentSeekListener);
        moodEditActivity_mvc_cover.setAvailableClickListener(new MoodCoverView.AvailableClickListener() {
            @Override
            public void onAvailableClick(MoodCoverView moodCoverView) {
                mPresenter.openEditCoverComponent();
            }
        });
        // Start the secondary bar in its thin form (3dp track, 3dp thumb) until a touch or the
        // de-esser anchors make startTiming thicken it.
        setMoodSeekbarHeight(false);
    }

    /**
     * A single listener dispatches every click on the screen by view id to a presenter call. The
     * match-result and lyric-root branches are reachable only while
     * onReceivedChorusPlateIdentificationVoice has attached this listener to those views.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.moodEditActivity_fl_close) {
                mPresenter.handleBackPressed();
            } else if (id == R.id.moodEditActivity_tv_publish) {
                mPresenter.publishMood();
            } else if (id == R.id.moodEditActivity_fl_saveDrafts) {
                mPresenter.saveDraft();
            } else if (id == R.id.moodEditActivity_fl_editCover) {
                mPresenter.openEditCoverComponent();
            } else if (id == R.id.moodEditActivity_fl_editWord) {
                mPresenter.openEditDialogueComponent(false);
            } else if (id == R.id.moodEditActivity_fl_editBg) {
                mPresenter.openEditImageComponent();
            } else if (id == R.id.moodEditActivity_fl_editMusic) {
                mPresenter.openEditMusicComponent();
            } else if (id == R.id.moodEditActivity_fl_editVolume) {
                mPresenter.openEditVolumeComponent();
            } else if (id == R.id.moodEditActivity_fl_editSticker) {
                mPresenter.openEditStickerComponent();
            } else if (id == R.id.moodEditActivity_fl_videoArea) {
                // Tapping the preview closes whichever panel is open. onEditImageTabChanged
                // removes this listener while the custom image is being framed, so those taps go
                // to the image editor instead.
                mPresenter.closeAnyComponent(false);
            } else if (id == R.id.moodEditActivity_iv_startOrPause) {
                mPresenter.playOrPause();
            } else if (id == R.id.moodEditActivity_mvc_ll_score) {
                mPresenter.openScoreConfigure(true);
            } else if (id == R.id.mTvExperienceVipContentTip) {
                mPresenter.openVip();
            } else if (id == R.id.mIvExperienceVipClose) {
                mPresenter.doNotShowAgainExperienceTip();
            } else if (id == R.id.moodEditActivity_fl_rerecord) {
                mPresenter.showRecordAgainHint();
            } else if (id == R.id.moodEditActivity_ll_switchChorusImageAvatar) {
                mPresenter.switchChorusImageAvatar();
            } else if (id == R.id.moodEditActivity_tv_feedback) {
                mPresenter.openFeedbackDialog();
            } else if (id == R.id.moodEditActivity_tv_match_result) {
                mPresenter.showLyricsIdentificationVoice();
            } else if (id == R.id.moodEditActivity_cl_lyric_root) {
                mPresenter.checkLyricsPreviewIsHide();
            }
        }
    };

    private int mVideoAreaWidth;

    /**
     * The closing transition is chosen after super.finish from mClosedAnimationType: 2 slides
     * right-to-left, 1 slides top-to-bottom, and anything else, including the default 0, disables
     * the transition.
     */
    @Override
    public void finish() {
        super.finish();
        if (mClosedAnimationType == 2) {
            animRightToLeft();
        } else if (mClosedAnimationType == 1) {
            animTopToBottom();
        } else {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public synchronized void onBackPressed() {
        // super.onBackPressed is not called: the presenter decides whether to show the return
        // dialog or close, and it eventually leads to finish().
        mPresenter.handleBackPressed();
    }

    @Override
    public void onReceivedDisplayLoadingInstructions() {
        // A new loading dialog is built only when none is showing, so repeated requests while it
        // is visible are no-ops. It cannot be dismissed by the back key or by outside taps; only
        // onReceivedDismissLoadingInstructions closes it.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = DialogHint.makeMoodLoadingDialog(this)
                    .redefineCancelable(false)
                    .redefineCancelableOutsideTouch(false)
                    .priority(-1);
            mLoadingDialog.show();
        }
    }

    @Override
    public void onReceivedDismissLoadingInstructions() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
        }
    }

    @Override
    public void onReceivedOpenAnimationConfig(int animationType) {
        // Uses the same type codes as finish(): 2 slides left-to-right, 1 slides bottom-to-top,
        // and anything else opens without a transition.
        if (animationType == 2) {
            animLeftToRight();
        } else if (animationType == 1) {
            animBottomToTop();
        } else {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onReceivedCloseAnimationConfig(int animationType) {
        mClosedAnimationType = animationType;
    }

    @Override
    public void onReceivedShowOrHideFeedback(int visibility) {
        if (moodEditActivity_tv_feedback != null) {
            moodEditActivity_tv_feedback.setVisibility(visibility);
            // The placeholder text mirrors the feedback label. It is empty only for GONE; VISIBLE
            // and INVISIBLE both get the feedback string.
            CharSequence chars = visibility == View.GONE ? "" : getString(R.string.singing_related_feedback);
            moodEditActivity_tv_placeholder.setText(chars);
        }
    }

    @Override
    public void onReceivedChorusPlateIdentificationVoice(int visibility) {
        if (moodEditActivity_tv_match_result != null) {
            moodEditActivity_tv_match_result.setVisibility(visibility);
            // The click listener is attached only while the match-result tag is VISIBLE, so taps
            // on a hidden tag or lyric panel do nothing.
            moodEditActivity_tv_match_result.setOnClickListener(visibility == View.VISIBLE ? mClickListener : null);
            moodEditActivity_cl_lyric_root.setOnClickListener(visibility == View.VISIBLE ? mClickListener : null);
        }
    }

    /**
     * Horizontal start point for the lyric panel's enter and exit animations. It is computed once
     * on the first state call; 0 means not yet computed.
     */
    private int animationStartX = 0;


    @Override
    public void onReceivedChorusPlateIdentificationVoiceState(boolean show, boolean needVerify) {
        // On the first call, the tag is measured unconstrained and the start X is set to the
        // container width minus half the tag width minus 10dp. For example, a 1080px container and
        // a 200px tag at 3x density give 1080 − 100 − 30 = 950. The lyric panel is also given the
        // container's measured height. If the computed value is not positive, this block runs
        // again on the next call.
        if (animationStartX <= 0 && moodEditActivity_mipv_match_result != null && moodEditActivity_tv_match_result != null && moodEditActivity_cl_lyric_root != null) {
            moodEditActivity_tv_match_result.measure(0, 0);
            animationStartX = (moodEditActivity_mipv_match_result.getMeasuredWidth() - moodEditActivity_tv_match_result.getMeasuredWidth() / 2) - DipPxConversion.dip2px(10);
            ((FrameLayout.LayoutParams) moodEditActivity_cl_lyric_root.getLayoutParams()).height
                    = moodEditActivity_mipv_match_result.getMeasuredHeight();
            moodEditActivity_cl_lyric_root.requestLayout();
        }
        if (show) {
            // While the panel is shown, the tag switches to its highlighted background and text
            // colour; mAnimationListener switches it back once the panel has finished hiding.
            if (moodEditActivity_tv_match_result != null && moodEditActivity_tv_match_result.getVisibility() == View.VISIBLE) {
                moodEditActivity_tv_match_result.setBackground(ContextCompat.getDrawable(moodEditActivity_tv_match_result.getContext(),
                        R.drawable.shape_solid_black_50_stroke_ff583c_40_half_dp_radius_20dp));
                moodEditActivity_tv_match_result.setTextColor(ContextCompat.getColor(moodEditActivity_tv_match_result.getContext(), R.color.color_ff583c));
            }
            if (moodEditActivity_cl_lyric_root != null) {
                moodEditActivity_cl_lyric_root.setVisibility(View.VISIBLE);
                // The panel is measured at exactly the container width with unbounded height
                // before animating, so the enter animation has real dimensions even while its
                // layout is still pending.
                moodEditActivity_cl_lyric_root.measure(View.MeasureSpec.makeMeasureSpec(moodEditActivity_mipv_match_result.getMeasuredWidth(), View.MeasureSpec.EXACTLY)
                        , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                moodEditActivity_cl_lyric_root.startMoodScoreActivityStartAnimation(animationStartX, DipPxConversion.dip2px(20));
            }
            // Only a panel that needs verification schedules mLyricRunnable; startLyricTiming
            // replaces any earlier pending run with a new 4-second delay.
            if (needVerify) {
                startLyricTiming();
            }
        } else {
            if (moodEditActivity_cl_lyric_root != null) {
                // Hiding does not set GONE here: mAnimationListener does that after the exit
                // animation, so the panel stays visible while it slides out.
                moodEditActivity_cl_lyric_root.startMoodScoreActivityFinishAnimation(animationStartX, DipPxConversion.dip2px(20), mAnimationListener);
            }
        }
    }

    /**
     * Runs after the lyric panel's exit animation. It sets the panel to GONE, restores the tag's
     * normal background and text colour if the tag is still visible, and drops any pending lyric
     * check.
     */
    private final MoodScoreConstraintLayout.MoodScoreActivityFinishAnimationListener mAnimationListener = new MoodScoreConstraintLayout.MoodScoreActivityFinishAnimationListener() {
        @Override
        public void onAnimationEnd() {
            if (moodEditActivity_cl_lyric_root != null) {
                moodEditActivity_cl_lyric_root.setVisibility(View.GONE);
            }

            if (moodEditActivity_tv_match_result != null) {
                if (moodEditActivity_tv_match_result.getVisibility() == View.VISIBLE) {
                    moodEditActivity_tv_match_result.setBackground(ContextCompat.getDrawable(moodEditActivity_tv_match_result.getContext(),
                            R.drawable.shape_solid_black_50_stroke_white_40_half_dp_radius_20dp));
                    moodEditActivity_tv_match_result.setTextColor(ContextCompat.getColor(moodEditActivity_tv_match_result.getContext(), R.color.yc_white_50));
                }
                moodEditActivity_tv_match_result.removeCallbacks(mLyricRunnable);
            }
        }
    };

    @Override
    public void onReceivedAccompanyLyricInformation(NewLyricInfo newLyricInfo, String sourceCharacterAvatarUrl, String destinationCharacterAvatarUrl, int defaultCharacter, ArrayList<MoodCharacterRecordEntity> characterList, int defaultLyricIndex) {
        if (moodEditActivity_lv_lyricForShow != null) {
            moodEditActivity_lv_lyricForShow.configCharacterAvatar(sourceCharacterAvatarUrl, destinationCharacterAvatarUrl);
            moodEditActivity_lv_lyricForShow.setTouchScrollListener(mLyricTouchScrollListener);
            moodEditActivity_lv_lyricForShow.setItemDecoration(new SimpleItemDecoration(mDipPxConversion.dip2Px(10)));
            moodEditActivity_lv_lyricForShow.enableTouch(true);
            // The lyric data is configured first, before the character loop below marks rows with
            // switchSourceCharacter and switchDestinationCharacter.
            moodEditActivity_lv_lyricForShow.config(newLyricInfo, 0, false, -1, -1);

            // With no character records, the view runs in mode 1. Otherwise each record's
            // lyricIndex is shifted by defaultLyricIndex to a row position in the shown lyric:
            // records for defaultCharacter mark source rows and all others mark destination rows,
            // and then mode 2 is set. For example, lyricIndex 12 with defaultLyricIndex 10 marks
            // row 2.
            if (characterList == null || characterList.size() == 0) {
                moodEditActivity_lv_lyricForShow.setMode(1);
            } else {
                for (MoodCharacterRecordEntity character : characterList) {
                    if (character.character == defaultCharacter) {
                        int position = character.lyricIndex - defaultLyricIndex;
                        moodEditActivity_lv_lyricForShow.switchSourceCharacter(position);
                    } else {
                        int position = character.lyricIndex - defaultLyricIndex;
                        moodEditActivity_lv_lyricForShow.switchDestinationCharacter(position);
                    }
                }
                moodEditActivity_lv_lyricForShow.setMode(2);
            }

        }
    }

    /**
     * A manual scroll of the lyrics cancels the pending lyric check, so the panel stays open while
     * the user reads. Scrolling movement and scroll end are ignored.
     */
    private final LyricViewTouchScrollListener mLyricTouchScrollListener = new LyricViewTouchScrollListener() {
        @Override
        public void onTouchScrollStarted() {
            if (moodEditActivity_tv_match_result != null) {
                moodEditActivity_tv_match_result.removeCallbacks(mLyricRunnable);
            }
        }

        @Override
        public void onTouchScrolling(int dy) {
        }

        @Override
        public void onTouchScrollEnded() {
        }
    };

    @Override
    public void onReceivedRecordParams(int landScape, final int durationMillis, int videWidth, int videoHeight, boolean showMusic, boolean showVolume, boolean showClose, boolean
            showVideo, String title) {
        // The width-to-height ratio is computed once and shared by every preview container, so all
        // previews keep the clip's aspect; for example, 720×1280 gives 0.5625.
        float ratio = (float) videWidth / videoHeight;
        if (moodEditActivity_mdpv_dialoguePreview != null) {
            moodEditActivity_mdpv_dialoguePreview.setMax(durationMillis);
            moodEditActivity_mdpv_dialoguePreview.setVideoSize(videWidth, videoHeight);
        }
        if (moodEditActivity_mvc_ll_score != null){
            moodEditActivity_mvc_ll_score.setVisibility(View.VISIBLE);
        }
        if (moodEditActivity_mspv_stickerPreview != null) {
            moodEditActivity_mspv_stickerPreview.setVideoSize(videWidth, videoHeight);
        }

        if (moodEditActivity_mvc_cover != null) {
            moodEditActivity_mvc_cover.setVideoSize(videWidth, videoHeight);
        }
        if (moodEditActivity_mipv_match_result != null) {
            moodEditActivity_mipv_match_result.setRatios(ratio);
        }
        if (moodEditActivity_mipv_customImagePreview != null) {
            moodEditActivity_mipv_customImagePreview.setClipSize(new int[]{videWidth, videoHeight});
            moodEditActivity_mipv_customImagePreview.setMax(durationMillis);
        }
        // Both seek bars and the previews take the duration in milliseconds as their max, while
        // the max label shows whole seconds by integer division; for example, 61500ms is shown as
        // 61 seconds.
        moodEditActivity_msb_progress.setMax(durationMillis);
        moodEditActivity_msb_bar.setMax(durationMillis);
        moodEditActivity_tv_progress.setText(TimeFormat.formatDuration(0));
        moodEditActivity_tv_max.setText(TimeFormat.formatDuration(durationMillis / 1000));
        if (showMusic) {
            moodEditActivity_fl_editMusic.setVisibility(View.VISIBLE);
        } else {
            moodEditActivity_fl_editMusic.setVisibility(View.GONE);
        }
        if (showVolume) {
            moodEditActivity_fl_editVolume.setVisibility(View.VISIBLE);
        } else {
            moodEditActivity_fl_editVolume.setVisibility(View.GONE);
        }
        // showClose picks between the cancel icon and the return arrow for the same close button;
        // the click still goes to handleBackPressed.
        moodEditActivity_iv_close.setImageResource(showClose ? R.drawable.button_room_cancel : R.drawable.mood_edit_return);
        moodEditActivity_titleView.setText(title);
        // A ViewStub can be inflated only once and leaves the hierarchy afterwards, so this method
        // is meant to run once per screen. Video clips hide the background-image editor and get a
        // TextureView; other clips get the custom and suggested image previews.
        if (showVideo) {
            moodEditActivity_fl_editBg.setVisibility(View.GONE);
            View view = ((ViewStub) findViewById(R.id.moodEditActivity_fl_video)).inflate();
            if (view != null) {
                moodEditActivity_mipv_TextureView = view.findViewById(R.id.moodEditActivity_mipv_TextureView);
                moodEditActivity_mipv_video_root = view.findViewById(R.id.moodEditActivity_mipv_video_root);
                moodEditActivity_mipv_video_root.setRatios(ratio);
                if (moodEditActivity_mipv_TextureView != null) {
                    moodEditActivity_mipv_TextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                        @Override
                        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                            // A new texture can arrive after an earlier one, for example when the
                            // view is re-attached, so the old Surface is released before it is
                            // replaced and handed to the player.
                            if (mSurface != null) {
                                mSurface.release();
                            }
                            mSurface = new Surface(surfaceTexture);
                            mPresenter.buildVideoPlayer(mSurface);
                        }

                        @Override
                        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

                        }

                        @Override
                        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                            // The player is detached first, so it stops rendering before its
                            // Surface is released. Returning true lets the TextureView release the
                            // SurfaceTexture itself.
                            mPresenter.buildVideoPlayer(null);
                            if (mSurface != null) {
                                mSurface.release();
                            }
                            mSurface = null;
                            return true;
                        }

                        @Override
                        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                        }
                    });
                }
            }
        } else {
            View view = ((ViewStub) findViewById(R.id.moodEditActivity_fl_image)).inflate();
            moodEditActivity_mipv_customImagePreview = view.findViewById(R.id.moodEditActivity_mipv_customImagePreview);
            moodEditActivity_msiv_suggestImagePreview = view.findViewById(R.id.moodEditActivity_msiv_suggestImagePreview);
            moodEditActivity_mipv_customImagePreview.setRatios(ratio);
            ((MoodSquareImageView) moodEditActivity_msiv_suggestImagePreview).setRatios(ratio);
        }
    }

    @Override
    public void onReceivedGoneScoreConfigure() {
        if (moodEditActivity_mvc_ll_score != null) {
            // INVISIBLE rather than GONE keeps the score row's space, so the surrounding layout
            // does not shift when the score is hidden.
            moodEditActivity_mvc_ll_score.setVisibility(View.INVISIBLE);
        }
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
        if (moodEditActivity_fl_rerecord != null) {
            moodEditActivity_fl_rerecord.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedHideRecordAgain() {
        if (moodEditActivity_fl_rerecord != null) {
            moodEditActivity_fl_rerecord.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedShowOrHideSwitchChorusImageInstructions(boolean show) {
        moodEditActivity_ll_switchChorusImageAvatar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReceivedDeEsserShowPassingAnchor(ArrayList<MoodSeekBarAnchor.AnchorEntity> entry) {
        if (moodEditActivity_msb_bar != null) {
            moodEditActivity_msb_bar.setPassingAnchor(entry);
            if (mMoodEditVolumeComponentHolder != null && mMoodEditVolumeComponentHolder.getRootView() != null
                    && mMoodEditVolumeComponentHolder.getRootView().getParent() != null) {
                startTiming();
            }
            final boolean canShowDeEsserTime = HelperUtils.getHelperAppInstance().canShowDeEsserBubbleTime();
            if (canShowDeEsserTime && moodEditActivity_msb_bar != null && mMoodEditVolumeComponentHolder != null) {
                HelperUtils.getHelperAppInstance().addDeEsserBubbleTime();
                PopupHint.make(PopupConfig.Type.LightBelow, this, moodEditActivity_msb_bar, R.string.mood_edit_adjustment_panel_removed_spots_shown_bar).show(5000);
            }
        }
    }

    @Override
    public void onReceivedDeEsserClearPassingAnchor() {
        if (moodEditActivity_msb_bar != null) {
            moodEditActivity_msb_bar.clearPassingAnchor();
        }
    }

    @Override
    public void onReceivedPlateIdentificationVoice(int visibility) {
        if (moodEditActivity_tv_match_result != null) {
            moodEditActivity_tv_match_result.setVisibility(visibility);
        }
    }

    @Override
    public void onReceivedShowOrHideVideoSeekBar(boolean visible) {
        if (mMoodEditVolumeComponentHolder != null) {
            if (mMoodEditVolumeComponentHolder.getRootView() != null && mMoodEditVolumeComponentHolder.getRootView().getParent() != null) {
                moodEditActivity_msb_bar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            } else {
                moodEditActivity_msb_bar.setVisibility(View.INVISIBLE);
            }
            moodEditActivity_msb_bar.setProgress(moodEditActivity_msb_progress.getProgress());
        }
    }

    @Override
    public void onReceivedLevel(MoodEditScoreConfig.Level level, int score) {
        if (moodEditActivity_mvc_score_image != null) {
            if (level != null && level.res != 0) {
                moodEditActivity_mvc_score_image.setVisibility(View.VISIBLE);
                moodEditActivity_mvc_score_image.setImageResource(level.res);
            } else {
                moodEditActivity_mvc_score_image.setVisibility(View.GONE);
            }
        }
        if (moodEditActivity_mvc_score != null) {
            moodEditActivity_mvc_score.setVisibility(View.VISIBLE);
            moodEditActivity_mvc_score.setText(String.valueOf(score));
        }
    }


    @Override
    public void onReceivedVoiceVolumes(float[] data, int format) {
        if (mMoodEditDialogueComponentHolder != null) {
            mMoodEditDialogueComponentHolder.onReceivedVoiceVolumes(data, format);
        }
    }

    @Override
    public void onReceivedDialogues(List<MoodDialogueEntity> dialogues, float horizontalRatio, float verticalRatio, int leftMargin, int topMargin) {
        if (mMoodEditDialogueComponentHolder != null) {
            mMoodEditDialogueComponentHolder.onReceivedDialogues(dialogues);
        }
        if (buildDialoguePreviewAdapter()) {
            mDialoguePreviewAdapter.refreshData(dialogues, horizontalRatio, verticalRatio, leftMargin, topMargin);
        }
    }

    @Override
    public void onReceivedDialogueStyles(int position, int id, boolean animated, MoodDialogueStyle style) {
        if (buildDialoguePreviewAdapter()) {
            mDialoguePreviewAdapter.refreshDialogueStyles(position, id, animated, style);
        }
        if (mMoodEditDialogueComponentHolder != null) {
            mMoodEditDialogueComponentHolder.setSelectingStyleId(style);
        }
    }

    @Override
    public void onReceivedCanAddDialogueStateChanged(boolean canAdd) {
        if (mMoodEditDialogueComponentHolder != null) {
            mMoodEditDialogueComponentHolder.onReceivedCanAddDialogueStateChanged(canAdd);
        }
    }

    @Override
    public void onReceivedPlayStarted() {
        if (mMoodEditDialogueComponentHolder != null) {
            mMoodEditDialogueComponentHolder.onReceivedPlayStarted();
        }
        moodEditActivity_iv_startOrPause.setImageResource(R.drawable.mood_edit_rate_pause);
        if (moodEditActivity_msiv_suggestImagePreview != null) {
            Drawable drawable = moodEditActivity_msiv_suggestImagePreview.getDrawable();
            if (drawable instanceof GifDrawable) {
                ((GifDrawable) drawable).start();
            }
        }
        isPlaying = true;
    }

    @Override
    public void onReceivedPlayStopped() {
        if (mMoodEditDialogueComponentHolder != null) {
            mMoodEditDialogueComponentHolder.onReceivedPlayStopped();
        }
        moodEditActivity_iv_startOrPause.setImageResource(R.drawable.mood_edit_rate_play);
        if (moodEditActivity_msiv_suggestImagePreview != null) {
            Drawable drawable = moodEditActivity_msiv_suggestImagePreview.getDrawable();
            if (drawable instanceof GifDrawable) {
                ((GifDrawable) drawable).pause();
            }
        }
        isPlaying = false;
    }

    @Override
    public void onPlayProgressUpdated(int progress, boolean forSeekBar) {
        if (mMoodEditDialogueComponentHolder != null) {
            mMoodEditDialogueComponentHolder.onPlayProgressUpdated(progress, forSeekBar);
        }
        if (forSeekBar) {
            if (moodEditActivity_mipv_customImagePreview != null && moodEditActivity_mipv_customImagePreview.getVisibility() == View.VISIBLE) {
                moodEditActivity_mipv_customImagePreview.setProgress(progress);
            }
            moodEditActivity_msb_progress.setProgress(progress);
            moodEditActivity_msb_bar.setProgress(progress);
        } else {
            if (moodEditActivity_mdpv_dialoguePreview != null) {
                moodEditActivity_mdpv_dialoguePreview.setProgress(progress);
            }
            updateTimeView(progress);
            updateCoverView(progress);
        }
    }

    @Override
    public void onReceivedPrepareScreenshotInstructions(MoodVideoScreenshotCallback callback) {
        if (moodEditActivity_mdpv_dialoguePreview != null) {
            moodEditActivity_mdpv_dialoguePreview.clearEditMode();
            moodEditActivity_mdpv_dialoguePreview.setProgress(0);
        }
        if (moodEditActivity_mipv_customImagePreview != null) {
            moodEditActivity_mipv_customImagePreview.setProgress(0);
        }
        moodEditActivity_mspv_stickerPreview.clearEditMode();
        moodEditActivity_msb_progress.setProgress(0);
        moodEditActivity_msb_bar.setProgress(0);
        updateTimeView(0);
        updateCoverView(0);
        hideCoverGuide();
        if (mMoodEditDialogueComponentHolder != null) {
            mMoodEditDialogueComponentHolder.onReceivedPrepareScreenshotInstructions();
        }
        callback.onScreenshot(this);
    }

    @Override
    public void onReceivedOpenEditDialogueComponentInstruction(
            List<MoodDialogueEntity> dialogues, List<MoodDialogueColorEntity> colors, int currentColor, MoodDialogueStyle[] styles,
            MoodDialogueStyle selectedStyle, int progress, int recordTimer, float[] volumes, int dataFormat, boolean hasMusic, boolean canMusicEdit) {
        // The holder is built with these recording parameters only the first time; later opens
        // reuse it, and only colours, dialogues, styles and progress are refreshed.
        final MoodEditDialogueComponentHolderV2 holder = buildMoodEditDialogueComponentHolder(recordTimer, volumes, dataFormat, hasMusic, canMusicEdit);
        holder.updateColors(colors, currentColor);
        holder.onReceivedDialogues(dialogues);
        holder.updateStyles(styles);
        holder.setSelectingStyleId(selectedStyle);
        if (moodEditActivity_mdpv_dialoguePreview != null) {
            // Direct editing on the preview is turned off while the panel is open and turned back
            // on when it closes.
            moodEditActivity_mdpv_dialoguePreview.disableEditMode();
        }
        fadeInEditComponentArea(holder, mDipPxConversion.dip2Px(360), PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR, null);
        // This runs after the slide has started, so the holder's progress is set while its root is
        // already attached.
        holder.forceUpdateProgress(progress);
    }

    @Override
    public void onReceivedCloseEditDialogueComponentInstruction() {
        if (mMoodEditDialogueComponentHolder != null) {
            // The holder gets onBeforeClose before it starts sliding out, and the keyboard is
            // closed so it does not stay over the collapsing panel.
            mMoodEditDialogueComponentHolder.onBeforeClose();
            fadeOutEditComponentArea(mMoodEditDialogueComponentHolder, PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR, null);
            SoftKeyboardUtils.closeSoftKeyBoard(this);
            if (moodEditActivity_mdpv_dialoguePreview != null) {
                moodEditActivity_mdpv_dialoguePreview.enableEditMode();
            }
        }
    }

    @Override
    public void onReceivedOpenEditDialogueComponentTimeEditAreaInstruction() {
        if (mMoodEditDialogueComponentHolder != null) {
            mMoodEditDialogueComponentHolder.openEditDialogueTimeArea();
        }
    }

    @Override
    public void onReceivedCloseEditDialogueComponentTimeEditAreaInstruction() {
        if (mMoodEditDialogueComponentHolder != null) {
            mMoodEditDialogueComponentHolder.closeEditDialogueTimeArea();
        }
    }

    @Override
    public void onReceivedOpenEditImageComponentInstruction(List<MoodImageCategoryEntity> images, List<MoodCustomImageEntity> custom) {
        final MoodEditImageComponentHolder holder = buildMoodEditImageComponentHolder();
        holder.updateImages(images, custom);
        // processBeforeOpen runs before the root view is added and animated, so the holder's state
        // is ready before the panel appears.
        mMoodEditImageComponentHolder.processBeforeOpen();
        fadeInEditComponentArea(holder, mDipPxConversion.dip2Px(360), PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR, null);
    }

    @Override
    public void onReceivedImageCategories(List<MoodImageCategoryEntity> categories) {
        if (mMoodEditImageComponentHolder != null) {
            // Data coming back from paging and failure requests is forwarded only if the panel was
            // ever built; otherwise it is dropped.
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
    public void onReceivedImageCategoryImages(int position, MoodImageCategoryEntity category) {
        if (mMoodEditImageComponentHolder != null) {
            mMoodEditImageComponentHolder.updateCategoryImages(position, category);
        }
    }

    @Override
    public void onReceivedRequestImageCategoryImagesFailed(int position, MoodImageCategoryEntity category) {
        if (mMoodEditImageComponentHolder != null) {
            mMoodEditImageComponentHolder.updateCategoryImagesFailed(position, category);
        }
    }

    @Override
    public void onReceivedImageCategoryMoreImages(int position, MoodImageCategoryEntity category, boolean more) {
        if (mMoodEditImageComponentHolder != null) {
            mMoodEditImageComponentHolder.appendCategoryImages(position, category, more);
        }
    }

    @Override
    public void onReceivedRequestImageCategoryMoreImagesFailed(int position, MoodImageCategoryEntity category) {
        if (mMoodEditImageComponentHolder != null) {
            mMoodEditImageComponentHolder.appendCategoryImagesFailed(position, category);
        }
    }

    @Override
    public void onReceivedCloseEditImageComponentInstruction(boolean reopenDialogue) {
        if (mMoodEditImageComponentHolder != null) {
            mMoodEditImageComponentHolder.processBeforeClose();
            // processBeforeClose runs before the slide-out. When reopenDialogue is set,
            // mOpenEditDialogueAreaTask opens the dialogue panel only after this slide-out
            // finishes, so the two panels never animate at once.
            fadeOutEditComponentArea(mMoodEditImageComponentHolder, PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR, reopenDialogue ? mOpenEditDialogueAreaTask : null);
        }
    }

    @Override
    public void onReceivedOpenEditMusicComponentInstruction(List<MoodMusicCategoryEntity> musics) {
        final MoodEditMusicComponentHolder holder = buildMoodEditMusicComponentHolder();
        // true marks this as the initial fill on open, while categories fetched later arrive with
        // false through onReceivedMusicCategories.
        holder.updateMusics(musics, true);
        fadeInEditComponentArea(holder, mDipPxConversion.dip2Px(360), PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR, null);
    }

    @Override
    public void onReceivedMusicCategories(List<MoodMusicCategoryEntity> categories) {
        if (mMoodEditMusicComponentHolder != null) {
            mMoodEditMusicComponentHolder.updateMusics(categories, false);
        }
    }

    @Override
    public void onReceivedRequestMusicCategoriesFailed() {
        if (mMoodEditMusicComponentHolder != null) {
            mMoodEditMusicComponentHolder.updateMusicsFailed();
        }
    }

    @Override
    public void onReceivedMusicCategoryMusics(int position, MoodMusicCategoryEntity category) {
        if (mMoodEditMusicComponentHolder != null) {
            mMoodEditMusicComponentHolder.updateCategoryMusics(position, category);
        }
    }

    @Override
    public void onReceivedRequestMusicCategoryMusicsFailed(int position, MoodMusicCategoryEntity category) {
        if (mMoodEditMusicComponentHolder != null) {
            mMoodEditMusicComponentHolder.updateCategoryMusicsFailed(position, category);
        }
    }

    @Override
    public void onReceivedMusicCategoryMoreMusics(int position, MoodMusicCategoryEntity category, boolean more) {
        if (mMoodEditMusicComponentHolder != null) {
            mMoodEditMusicComponentHolder.appendCategoryMusics(position, category, more);
        }
    }

    @Override
    public void onReceivedRequestMusicCategoryMoreMusicsFailed(int position, MoodMusicCategoryEntity category) {
        if (mMoodEditMusicComponentHolder != null) {
            mMoodEditMusicComponentHolder.appendCategoryMusicsFailed(position, category);
        }
    }

    @Override
    public void onReceivedCloseEditMusicComponentInstruction(boolean reopenDialogue) {
        if (mMoodEditMusicComponentHolder != null) {
            fadeOutEditComponentArea(mMoodEditMusicComponentHolder, PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR, reopenDialogue ? mOpenEditDialogueAreaTask : null);
        }
    }

    @Override
    public void onReceivedOpenEditVolumeComponentInstruction(MoodEditToneType[] tones,
                                                             MoodEditToneType selectedTone,
                                                             MoodEditReverberationType[] reverberations,
                                                             MoodEditReverberationType selectedReverberation,
                                                             MoodEditEqualizerType[] equalizers,
                                                             MoodEditEqualizerType selectedEQ,
                                                             MoodEditDeNoiseType[] deNoises,
                                                             MoodEditDeNoiseType selectedDeNoise,
                                                             MoodEditDeEsserType[] deEssers,
                                                             MoodEditDeEsserType selectedDeEsser,
                                                             int music, int destinationVoice, int sourceVoice,
                                                             int align, int toneStrength, int reverberationStrength,
                                                             int eqValue, int deNoiseValue, int deEsserValue, int
                                                                     mixValue,
                                                             boolean tan, boolean autoAligned, boolean hasVideo) {

        // The tan flag is used only when the holder is first built; later opens only push the
        // current settings through updateVolumes.
        final MoodEditVolumeComponentHolder holder = buildMoodEditVolumeComponentHolder(tan);
        holder.updateVolumes(tones, selectedTone,
                reverberations, selectedReverberation,
                equalizers, selectedEQ,
                deNoises, selectedDeNoise,
                deEssers, selectedDeEsser,
                music, destinationVoice, sourceVoice, align,
                toneStrength, reverberationStrength, eqValue, deNoiseValue, deEsserValue, mixValue);
        // The panel takes the current position in whole seconds and the bar max in milliseconds;
        // for example, progress 12345 gives 12.
        final int videoCurrentProgress = moodEditActivity_msb_progress.getProgress() / 1000;
        holder.updateVideoProgress(videoCurrentProgress);
        holder.updateVideoSbMaxProgress(moodEditActivity_msb_progress.getMax());
        // When the HelperUtils guide flag is set, the panel opens tall at 80% of mTotalHeight;
        // otherwise it opens at 40%. For example, 2000px gives 1600px and 800px.
        final boolean isVoiceGuide = HelperUtils.getHelperAppInstance().getVolumeComponent();
        int newHeight = (int) (mTotalHeight * 0.4f);
        holder.isInGuide(isVoiceGuide);
        int voiceHeight = isVoiceGuide ? (int) (mTotalHeight * 0.8f) : newHeight;
        fadeInEditComponentArea(holder, voiceHeight, PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR, new LayoutChangeAnimationEndListener() {
            @Override
            public void onAnimationEnded() {
                View _holder = holder.getRootView();
                // The follow-up runs only if the panel is still attached and no other layout
                // animation has started since, so closing the panel or starting another animation
                // quickly skips it.
                if (_holder.getParent() != null && mLayoutChangedAnimator == null){
                    if (isVoiceGuide){
                        // In guide mode the guide is counted as shown. One second later the panel
                        // shrinks to 40% over 500ms, and then the alignment hint appears and the
                        // panel leaves guide mode.
                        HelperUtils.getHelperAppInstance().addVolumeComponent();
                        _holder.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (_holder.getParent() != null && mLayoutChangedAnimator == null) {
                                    changeBottomAreaHeight(newHeight, 500, new LayoutChangeAnimationEndListener() {
                                        @Override
                                        public void onAnimationEnded() {
                                            holder.showVoiceAlignmentHint(MoodEditActivity.this);
                                            holder.isInGuide(false);
                                        }
                                    });
                                }
                            }
                        },1000);
                    } else {
                        holder.showVoiceAlignmentHint(MoodEditActivity.this);
                    }
                }
            }
        });
        // At this point the root view has just been added, so the secondary bar's visibility
        // follows hasVideo alone.
        onReceivedShowOrHideVideoSeekBar(hasVideo);
    }

    @Override
    public void onReceivedCloseEditVolumeComponentInstruction(boolean reopenDialogue) {
        if (mMoodEditVolumeComponentHolder != null) {
            // Any layout animation in progress, including the guide's shrink, is cancelled and
            // forgotten before the slide-out, so it does not keep resizing the bottom area.
            if (mLayoutChangedAnimator != null) {
                mLayoutChangedAnimator.cancel();
                mLayoutChangedAnimator = null;
            }
            fadeOutEditComponentArea(mMoodEditVolumeComponentHolder, PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR, reopenDialogue ? mOpenEditDialogueAreaTask : null);
        }
        // The tuning event is recorded and the secondary bar hidden whether or not the holder
        // existed.
        BehaviorManager.ins().singleEvent("feedEditSetTuning");
        onReceivedShowOrHideVideoSeekBar(false);
    }

    @Override
    public void onReceivedOpenEditStickerComponentInstruction(List<MoodStickerCategoryEntity> stickers) {
        final MoodEditStickerComponentHolder holder = buildMoodEditStickerComponentHolder();
        holder.updateStickers(stickers, true);
        fadeInEditComponentArea(holder, mDipPxConversion.dip2Px(360), PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR, null);
    }

    @Override
    public void onReceivedStickerCategories(List<MoodStickerCategoryEntity> categories) {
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
    public void onReceivedMoodCategoryStickers(int position, MoodStickerCategoryEntity category) {
        if (mMoodEditStickerComponentHolder != null) {
            mMoodEditStickerComponentHolder.updateCategoryStickers(position, category);
        }
    }

    @Override
    public void onReceivedRequestMoodCategoryStickersFailed(int position, MoodStickerCategoryEntity category) {
        if (mMoodEditStickerComponentHolder != null) {
            mMoodEditStickerComponentHolder.updateCategoryMusicsFailed(position, category);
        }
    }

    @Override
    public void onReceivedStickerCategoryMoreStickers(int position, MoodStickerCategoryEntity category, boolean more) {
        if (mMoodEditStickerComponentHolder != null) {
            mMoodEditStickerComponentHolder.appendCategoryStickers(position, category, more);
        }
    }

    @Override
    public void onReceivedRequestStickerCategoryMoreStickersFailed(int position, MoodStickerCategoryEntity category) {
        if (mMoodEditStickerComponentHolder != null) {
            mMoodEditStickerComponentHolder.appendCategoryStickersFailed(position, category);
        }
    }

    @Override
    public void onReceivedCloseEditStickerComponentInstruction(boolean reopenDialogue) {
        if (mMoodEditStickerComponentHolder != null) {
            fadeOutEditComponentArea(mMoodEditStickerComponentHolder, PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR, reopenDialogue ? mOpenEditDialogueAreaTask : null);
        }
    }

    @Override
    public void onReceivedOpenEditCoverComponentInstruction(MoodCoverStyle[] styles, MoodCoverStyle selectedStyle) {
        // The cover guide text is hidden for good once the cover panel is opened. This panel is
        // shorter than the others, at 190dp instead of 360dp.
        hideCoverGuide();
        final MoodEditCoverComponentHolder holder = buildMoodEditCoverComponentHolder();
        holder.init(styles, selectedStyle);
        fadeInEditComponentArea(holder, mDipPxConversion.dip2Px(190), PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR, null);
    }

    @Override
    public void onReceivedCloseEditCoverComponentInstruction(boolean reopenDialogue) {
        if (mMoodEditCoverComponentHolder != null) {
            fadeOutEditComponentArea(mMoodEditCoverComponentHolder, PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR, reopenDialogue ? mOpenEditDialogueAreaTask : null);
        }
    }

    /**
     * Local image files are displayed without memory or disk caching.
     */
    private final DisplayImageOptions mLocalFileOptions = LoadImageUtils.getBuilder().cacheInMemory(false).cacheOnDisk(false).build();

    @Override
    public void onReceivedImages(File suggest, List<MoodCustomImageEntity> custom) {
        // Three cases are handled. A non-empty custom list wins and shows the custom preview.
        // Otherwise a suggested file is shown as a possibly animated image. With neither, both
        // previews are cleared and hidden. The image panel, if built, is switched to the matching
        // mode.
        if (custom != null && custom.size() > 0) {
            if (buildImagePreviewAdapter()) {
                mImagePreviewAdapter.refresh(custom);
            }
            if (moodEditActivity_msiv_suggestImagePreview != null) {
                moodEditActivity_msiv_suggestImagePreview.setImageDrawable(null);
                moodEditActivity_msiv_suggestImagePreview.setVisibility(View.GONE);
            }
            if (moodEditActivity_mipv_customImagePreview != null) {
                moodEditActivity_mipv_customImagePreview.setVisibility(View.VISIBLE);
            }
            if (mMoodEditImageComponentHolder != null) {
                mMoodEditImageComponentHolder.switchToCustomMode(custom, false);
            }
        } else if (suggest != null) {
            if (moodEditActivity_msiv_suggestImagePreview != null) {
                ImageLoader.ins().displayGifImageFile(suggest, moodEditActivity_msiv_suggestImagePreview, mLocalFileOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // keep the gif paused until playback starts
                        if (!isPlaying && moodEditActivity_msiv_suggestImagePreview != null) {
                            Drawable drawable = moodEditActivity_msiv_suggestImagePreview.getDrawable();
                            if (drawable instanceof GifDrawable) {
                                ((GifDrawable) drawable).pause();
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                });
            }
            if (moodEditActivity_msiv_suggestImagePreview != null) {
                moodEditActivity_msiv_suggestImagePreview.setVisibility(View.VISIBLE);
            }
            if (moodEditActivity_mipv_customImagePreview != null) {
                moodEditActivity_mipv_customImagePreview.setVisibility(View.GONE);
            }
            if (mMoodEditImageComponentHolder != null) {
                mMoodEditImageComponentHolder.switchToSuggestMode();
            }
        } else {
            if (moodEditActivity_msiv_suggestImagePreview != null) {
                moodEditActivity_msiv_suggestImagePreview.setImageDrawable(null);
                moodEditActivity_msiv_suggestImagePreview.setVisibility(View.GONE);
            }
            if (moodEditActivity_mipv_customImagePreview != null) {
                moodEditActivity_mipv_customImagePreview.setVisibility(View.GONE);
            }
            if (mMoodEditImageComponentHolder != null) {
                mMoodEditImageComponentHolder.switchToSuggestMode();
            }
        }
    }

    @Override
    public void onReceivedStickersInitialed(List<MoodAddedStickerEntity> stickers) {
        if (buildStickerPreviewAdapter()) {
            mStickerPreviewAdapter.refreshStickers(stickers);
        }
    }

    @Override
    public void onReceivedStickersAdded(MoodAddedStickerEntity entity, List<MoodAddedStickerEntity> stickers) {
        if (buildStickerPreviewAdapter()) {
            mStickerPreviewAdapter.appendSticker(stickers, entity);
        }
    }

    @Override
    public void onReceivedStickerDeleted(int position, List<MoodAddedStickerEntity> stickers) {
        if (buildStickerPreviewAdapter()) {
            mStickerPreviewAdapter.removeSticker(position, stickers);
        }
    }

    @Override
    public void onReceivedToneChanged(MoodEditToneType tone, int strength) {
        if (mMoodEditVolumeComponentHolder != null) {
            mMoodEditVolumeComponentHolder.updateTone(tone);
        }
        // The strength dialog opens only for tones that support strength and only while the screen
        // is not finishing. The chorus engine gets its own hint text, and each slider change is
        // sent to the presenter with the tone's engineId.
        if (!isFinishing() && tone.supportStrength) {
            int strengthHintRes = tone.engineId == MoodEditToneType.chorusEngineId() ?
                    R.string.sound_effects_chorus_strength_hint : R.string.sound_effects_adjust_strength_hint;
            SoundAdjustmentDialogFragment
                    .make(this, tone.nameStringRes, strengthHintRes, tone.defaultStrengthValue, strength, tone.maxStrengthValue,
                            new SoundAdjustmentDialogFragment.Listener() {
                                @Override
                                public void onProgressChanged(int progress, boolean fromUser) {
                                    mPresenter.changeToneStrength(tone.engineId, progress, fromUser);
                                }
                            })
                    .show();
        }
    }

    @Override
    public void onReceivedReverberationChanged(final MoodEditReverberationType reverberation, int strength) {
        if (mMoodEditVolumeComponentHolder != null) {
            mMoodEditVolumeComponentHolder.updateReverberation(reverberation);
        }
        // Same pattern as tones: the reverberation strength dialog opens only for supporting
        // types, and slider changes go back with the type's engineId.
        if (!isFinishing() && reverberation.supportStrength) {
            SoundAdjustmentDialogFragment
                    .make(this, reverberation.nameStringRes, R.string.mood_edit_reverberation, reverberation.defaultStrengthValue,
                            strength, reverberation.maxStrengthValue,
                            new SoundAdjustmentDialogFragment.Listener() {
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
    }

    @Override
    public void onReceivedDeNoiseChanged(MoodEditDeNoiseType denoise) {
        if (mMoodEditVolumeComponentHolder != null) {
            mMoodEditVolumeComponentHolder.updateDeNoise(denoise);
        }
    }

    @Override
    public void onReceivedCoverStyleId(int styleId) {
        // The alpha is reset to 0 when the style changes, so the new style stays invisible until
        // the next updateCoverView call sets the opening alpha from the current progress.
        MoodCoverStyle selectedCoverStyle = MoodCoverStyle.StaticParams.look(styleId);
        moodEditActivity_mvc_cover.setCoverAlpha(0);
        moodEditActivity_mvc_cover.setStyle(selectedCoverStyle);
        if (mMoodEditCoverComponentHolder != null) {
            mMoodEditCoverComponentHolder.updateSelectingStyle(selectedCoverStyle);
        }
    }

    @Override
    public void onReceivedCoverTitleChanged(String title, String nickname) {
        if (moodEditActivity_mvc_cover != null) {
            moodEditActivity_mvc_cover.setTitle(title);
            moodEditActivity_mvc_cover.setNickname(nickname);
        }
    }

    @Override
    public void onReceivedOpenEditTextDialogInstructions(String content, int capacity, MoodEditDialogueContentDialog.MoodEditDialogueContentDialogueListener
            listener) {
        // Any earlier content dialog is dismissed first, so at most one is open and
        // mEditDialogueContentDialog always refers to the visible one.
        onReceivedCloseEditTextDialogInstructions();
        mEditDialogueContentDialog = MoodEditDialogueContentDialog.show(this, content, capacity, listener);
    }

    @Override
    public void onReceivedCloseEditTextDialogInstructions() {
        if (mEditDialogueContentDialog != null && mEditDialogueContentDialog.isShowing()) {
            mEditDialogueContentDialog.dismiss();
        }
        mEditDialogueContentDialog = null;
    }

    @Override
    public void onReceivedShowReturnDialogInstructions(MoodEditPageReturnDialog.MoodEditPageReturnDialogListener listener) {
        MoodEditPageReturnDialog.make(this, listener).show();
    }

    @Override
    public boolean onReceivedEditTune(MoodEditToneType type) {
        // Long-pressing an audio effect asks TuneConfirmDialog with a per-effect code (1 tone, 2
        // reverberation, 3 equalizer, 4 de-esser, 5 de-noise). The boolean result goes back
        // through the presenter to the long-click listener.
        return TuneConfirmDialog.open(this, 1);
    }

    @Override
    public boolean onReceivedEditReverberation(MoodEditReverberationType type) {
        return TuneConfirmDialog.open(this, 2);
    }

    @Override
    public boolean onReceivedEditEqualizer(MoodEditEqualizerType type) {
        return TuneConfirmDialog.open(this, 3);
    }

    @Override
    public boolean onReceivedDeNoise(MoodEditDeNoiseType type) {
        return TuneConfirmDialog.open(this, 5);
    }

    @Override
    public boolean onReceivedDeEsser(MoodEditDeEsserType type) {
        return TuneConfirmDialog.open(this, 4);
    }

    /**
     * Creates the adapter once and re-attaches it whenever the preview view holds a different
     * adapter. It returns true whenever the adapter exists, which after the first call is every
     * time.
     */
    private boolean buildDialoguePreviewAdapter() {
        if (mDialoguePreviewAdapter == null) {
            synchronized (this) {
                if (mDialoguePreviewAdapter == null) {
                    mDialoguePreviewAdapter = new MoodDialoguePreviewAdapter();
                    mDialoguePreviewAdapter.setListener(this);
                }
            }
        }
        if (moodEditActivity_mdpv_dialoguePreview != null) {
            MoodDialoguePreviewView.Adapter adapter = moodEditActivity_mdpv_dialoguePreview.getAdapter();
            if (adapter != mDialoguePreviewAdapter) {
                moodEditActivity_mdpv_dialoguePreview.setAdapter(mDialoguePreviewAdapter);
            }
        }
        return mDialoguePreviewAdapter != null;
    }

    @Override
    public void onEditDialogueConfirmClicked() {
        mPresenter.closeEditDialogueComponent();
    }

    @Override
    public void onDialogueColorSelected(int position, MoodDialogueColorEntity color) {
        mPresenter.editDialogueColor(position, color);
    }

    @Override
    public void onDialogueColorModeChanged(int position) {
        mPresenter.changeDialogueColorMode(position);
    }

    @Override
    public void onDialogueStyleSelected(MoodDialogueStyle style) {
        mPresenter.changeDialogueStyle(style);
    }

    @Override
    public void onEditDialogueClicked(int position, MoodDialogueEntity dialogue) {
        mPresenter.editDialogueContentWithWindow(position, dialogue);
    }

    @Override
    public void onDeleteDialogueClicked(int position, MoodDialogueEntity dialogue) {
        mPresenter.deleteDialogue(position, dialogue);
    }

    @Override
    public void onAddDialogueClicked() {
        mPresenter.addDialogues();
    }

    @Override
    public void onDialogueProgressTouchScrollStarted(int progress) {
        mPresenter.pause();
        hideCoverGuide();
    }

    @Override
    public void onDialogueProgressTouchScrolling(final int progress) {
        // While dragging, only a preview seek is requested from the presenter, and every progress
        // display is moved by hand to follow the finger.
        mPresenter.fanciedSeekTo(progress);
        if (moodEditActivity_mdpv_dialoguePreview != null) {
            moodEditActivity_mdpv_dialoguePreview.setProgress(progress);
        }
        if (moodEditActivity_mipv_customImagePreview != null && moodEditActivity_mipv_customImagePreview.getVisibility() == View.VISIBLE) {
            moodEditActivity_mipv_customImagePreview.setProgress(progress);
        }
        moodEditActivity_msb_progress.setProgress(progress);
        moodEditActivity_msb_bar.setProgress(progress);
        updateTimeView(progress);
        updateCoverView(progress);
    }

    @Override
    public void onDialogueProgressTouchScrollFinished(int progress) {
        mPresenter.fanciedSeekTo(progress);
        // The drag ends with the preview seek followed by a real seek. Unlike the main seek bar,
        // playback is not resumed here.
        mPresenter.seekTo(progress);
    }

    @Override
    public void onDialogueEnterEditMode(int index, MoodDialogueEntity dialogue) {
        // Editing a bubble on the preview pauses playback and shows that bubble in the panel;
        // leaving edit mode clears the panel's selection with index -1.
        mPresenter.pause();
        if (mMoodEditDialogueComponentHolder != null) {
            mMoodEditDialogueComponentHolder.refreshDialogueEditMode(index, dialogue);
        }
    }

    @Override
    public void onDialogueExitEditMode(int index, MoodDialogueEntity dialogue) {
        if (mMoodEditDialogueComponentHolder != null) {
            mMoodEditDialogueComponentHolder.refreshDialogueEditMode(-1, null);
        }
    }

    @Override
    public void onDialogueProgressChanged(int index, MoodDialogueEntity dialogue) {
        mPresenter.rangePlayChangedDialogue(dialogue);
    }

    @Override
    public void onDialogueStartTimeDrag() {
        mPresenter.pause();
    }

    @Override
    public void onPlayOrPauseClicked() {
        mPresenter.playOrPause();
    }

    @Override
    public void onEditDialogueTimeClicked() {
        mPresenter.openDialogueTimeEditArea();
    }

    @Override
    public void onConfirmEditDialogueTimeClicked() {
        mPresenter.confirmDialogueTimeEdit();
    }

    @Override
    public void onCancelEditDialogueTimeClicked() {
        mPresenter.cancelDialogueTimeEdit();
    }

    @Override
    public void onEditImageConfirmClicked() {
        mPresenter.closeEditImageComponent();
    }

    /**
     * Same lazy pattern as the dialogue adapter. It attaches only when the custom-image preview
     * exists, which is only for image clips.
     */
    private boolean buildImagePreviewAdapter() {
        if (mImagePreviewAdapter == null) {
            synchronized (this) {
                if (mImagePreviewAdapter == null) {
                    mImagePreviewAdapter = new MoodImagePreviewAdapter();
                    mImagePreviewAdapter.setListener(this);
                }
            }
        }
        if (moodEditActivity_mipv_customImagePreview != null && moodEditActivity_mipv_customImagePreview != null) {
            MoodImagePreviewView.Adapter adapter = moodEditActivity_mipv_customImagePreview.getAdapter();
            if (adapter != mImagePreviewAdapter) {
                moodEditActivity_mipv_customImagePreview.setAdapter(mImagePreviewAdapter);
            }
        }
        return mImagePreviewAdapter != null;
    }

    @Override
    public void onImageClicked(MoodImageEntity image) {
        mPresenter.changeImage(image, false);
    }

    @Override
    public void onCustomImageClicked() {
        mPresenter.customImage();
    }

    @Override
    public void onCustomImageSelected(MoodCustomImageEntity image, int position) {
        mPresenter.selectCustomImage(image, position);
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
    public void onDeleteCustomImageClicked(MoodCustomImageEntity image, int position) {
        mPresenter.deleteCustomImage(image, position);
    }

    @Override
    public boolean canCloseEditImage() {
        // Closing is allowed only when the custom-image preview exists and reports its processing
        // done, so video clips always answer false.
        return moodEditActivity_mipv_customImagePreview != null && moodEditActivity_mipv_customImagePreview.isProcessDone();
    }

    /**
     * Passed to the close methods of the other panels when they should hand over to the dialogue
     * panel. It runs only after their slide-out animation ends.
     */
    private final LayoutChangeAnimationEndListener mOpenEditDialogueAreaTask = new LayoutChangeAnimationEndListener() {
        @Override
        public void onAnimationEnded() {
            if (mPresenter != null) {
                mPresenter.openEditDialogueComponent(false);
            }
        }
    };

    @Override
    public void onEditImageTabChanged(boolean isImageTab, int otherRange) {
        // The image tab uses the normal 360dp height. The other tab grows the panel to the root
        // height minus the video width; for example, 2000 − 1080 = 920px.
        changeEditComponentAreaHeight(mMoodEditImageComponentHolder, isImageTab ? mDipPxConversion.dip2Px(360) : mTotalHeight - mVideoAreaWidth);
        if (isImageTab) {
            // Returning to the image tab restores the overlays, re-enables tap-to-close and
            // reapplies the cover state saved by updateCoverView.
            moodEditActivity_mspv_stickerPreview.setVisibility(View.VISIBLE);
            if (moodEditActivity_mdpv_dialoguePreview != null) {
                moodEditActivity_mdpv_dialoguePreview.setVisibility(View.VISIBLE);
            }
            if (moodEditActivity_mipv_customImagePreview != null) {
                moodEditActivity_mipv_customImagePreview.closeEditMode();
            }
            moodEditActivity_fl_videoArea.setOnClickListener(mClickListener);
            moodEditActivity_mvc_cover.setVisibility(mCoverVisibility);
            moodEditActivity_mvc_cover.setCoverAlpha(mCoverAlpha);
        } else {
            // On the framing tab, stickers, dialogues and the cover are hidden and taps on the
            // preview are detached. The custom image then opens its edit mode at otherRange.
            moodEditActivity_mspv_stickerPreview.setVisibility(View.GONE);
            if (moodEditActivity_mdpv_dialoguePreview != null) {
                moodEditActivity_mdpv_dialoguePreview.setVisibility(View.GONE);
            }
            moodEditActivity_mvc_cover.setVisibility(View.GONE);
            if (moodEditActivity_mipv_customImagePreview != null) {
                moodEditActivity_mipv_customImagePreview.openEditModeWithPosition(otherRange);
            }
            moodEditActivity_fl_videoArea.setOnClickListener(null);
        }
    }

    @Override
    public void onEditCustomImageOpened() {

    }

    @Override
    public void onEditCustomImageClosed() {

    }

    @Override
    public void onRotateImageClicked(MoodCustomImageEntity image, int position) {
        // Rotate and flip requests are ignored until the preview's bitmap has finished loading.
        if (moodEditActivity_mipv_customImagePreview != null && moodEditActivity_mipv_customImagePreview.isBitmapLoadCompleted()) {
            mPresenter.rotateImage(image, position);
        }
    }

    @Override
    public void onHorizontalTurnOverImageClicked(MoodCustomImageEntity image, int position) {
        if (moodEditActivity_mipv_customImagePreview != null && moodEditActivity_mipv_customImagePreview.isBitmapLoadCompleted()) {
            mPresenter.horizontalTurnOverImage(image, position);
        }
    }

    @Override
    public void onVerticalTurnOverImageClicked(MoodCustomImageEntity image, int position) {
        if (moodEditActivity_mipv_customImagePreview != null && moodEditActivity_mipv_customImagePreview.isBitmapLoadCompleted()) {
            mPresenter.verticalTurnOverImage(image, position);
        }
    }

    @Override
    public void onMoodImageFailedClicked() {
        mPresenter.requestImageCategories();
    }

    @Override
    public void onMoodImageNoneDataCategorySelected(int categoryIndex, MoodImageCategoryEntity category) {
        mPresenter.requestImageCategoryImages(categoryIndex, category);
    }

    @Override
    public void onMoodImageCategoryLoadMoreTrigger(int categoryIndex, MoodImageCategoryEntity category) {
        mPresenter.requestImageCategoryMoreImages(categoryIndex, category);
    }

    @Override
    public void onImageRangeChanged(int position, MoodCustomImageEntity image, float height, float other, float top, float left) {
        mPresenter.updateImageRange(position, image, height, other, top, left);
    }

    @Override
    public void onReceivedOpenEQParamsDialogInstructions(MoodEditEqualizerType type) {
        if (isFinishing()) {
            return;
        }
        SoundEQParamsDialogFragment.make(this, type, new SoundEQParamsDialogFragment.OnEQParamsCallbackListener() {
            @Override
            public void onDismiss() {
                mPresenter.uploadEQParams();
            }

            @Override
            public void onEQParam(MoodEditEQParams params, boolean fromUser) {
                mPresenter.changeEQParam(params, fromUser);
            }
        }).show();
    }

    @Override
    public void onReceivedShowVoiceAutoAlignedHintInstructions() {
        // The hint is anchored to the volume button, so it needs a laid-out anchor. If the button
        // has not been laid out yet, the hint waits for the next global layout, once.
        if (moodEditActivity_fl_editVolume.isLaidOut()) {
            PopupHint.make(PopupConfig.Type.DarkAbove, this, moodEditActivity_fl_editVolume, R.string.mood_edit_voice_auto_aligned).show(3000);
        } else {
            moodEditActivity_fl_editVolume.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    moodEditActivity_fl_editVolume.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    PopupHint.make(PopupConfig.Type.DarkAbove, MoodEditActivity.this, moodEditActivity_fl_editVolume, R.string.mood_edit_voice_auto_aligned).show(3000);
                }
            });
        }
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
        if (moodEditActivity_mspv_stickerPreview != null) {
            MoodStickerPreviewView.Adapter adapter = moodEditActivity_mspv_stickerPreview.getAdapter();
            if (adapter != mStickerPreviewAdapter) {
                moodEditActivity_mspv_stickerPreview.setAdapter(mStickerPreviewAdapter);
            }
        }
        return mStickerPreviewAdapter != null;
    }

    /**
     * Each holder is constructed with the bottom area as its parent and this activity as its
     * listener, once. Arguments passed on later calls are ignored.
     */
    private MoodEditDialogueComponentHolderV2 buildMoodEditDialogueComponentHolder(int recordTimer, float[] volumes, int dataFormat, boolean hasMusic, boolean canMusicEdit) {
        if (mMoodEditDialogueComponentHolder == null) {
            synchronized (this) {
                if (mMoodEditDialogueComponentHolder == null) {
                    mMoodEditDialogueComponentHolder = new MoodEditDialogueComponentHolderV2(moodEditActivity_fl_bottomArea, recordTimer, volumes, dataFormat, hasMusic, canMusicEdit, this);
                }
            }
        }
        return mMoodEditDialogueComponentHolder;
    }

    private MoodEditImageComponentHolder buildMoodEditImageComponentHolder() {
        if (mMoodEditImageComponentHolder == null) {
            synchronized (this) {
                if (mMoodEditImageComponentHolder == null) {
                    mMoodEditImageComponentHolder = new MoodEditImageComponentHolder(moodEditActivity_fl_bottomArea, this);
                }
            }
        }
        return mMoodEditImageComponentHolder;
    }

    private MoodEditMusicComponentHolder buildMoodEditMusicComponentHolder() {
        if (mMoodEditMusicComponentHolder == null) {
            synchronized (this) {
                if (mMoodEditMusicComponentHolder == null) {
                    mMoodEditMusicComponentHolder = new MoodEditMusicComponentHolder(moodEditActivity_fl_bottomArea, this);
                }
            }
        }
        return mMoodEditMusicComponentHolder;
    }

    @Override
    public void onEditMusicConfirmClicked() {
        mPresenter.closeEditMusicComponent();
    }

    @Override
    public void onMoodMusicClicked(MoodMusicEntity music) {
        mPresenter.changeMusic(music);
    }

    private MoodEditVolumeComponentHolder buildMoodEditVolumeComponentHolder(boolean can) {
        if (mMoodEditVolumeComponentHolder == null) {
            synchronized (this) {
                if (mMoodEditVolumeComponentHolder == null) {
                    // The current mTotalHeight is fixed into the volume holder at construction.
                    mMoodEditVolumeComponentHolder = new MoodEditVolumeComponentHolder(moodEditActivity_fl_bottomArea, can, this, mTotalHeight);
                }
            }
        }
        return mMoodEditVolumeComponentHolder;
    }

    @Override
    public boolean shouldProcessTouchEvent(TouchEventLinearLayout root, int y) {
        int newHeight = (int) (mTotalHeight * 0.4f);
        int oldHeight = moodEditActivity_fl_bottomArea.getHeight();
        if (y > 0) {
            return oldHeight > newHeight;
        } else if (y < 0) {
            return oldHeight < root.getMeasuredHeight();
        }
        return false;
    }

    @Override
    public int processTouchEvent(TouchEventLinearLayout root, int y) {
        int newHeight = (int) (mTotalHeight * 0.4f);
        int oldHeight = (int) (mTotalHeight * 0.8f);
        int sourceHeight = moodEditActivity_fl_bottomArea.getHeight();
        // No resizing happens while a shrinking drag arrives with the content scrolled away from
        // its top, or while a growing drag arrives with the content scrolled to its end and the
        // panel already at 80%.
        if ((y < 0 && root.getScrollY() != 0)
                || (y > 0 && root.getScrollY() == root.getSurplusHeight() && sourceHeight == oldHeight)) {
            return 0;
        }
        int distance = 0;
        // A negative y shrinks the panel toward the 40% floor and a positive y grows it toward the
        // 80% cap, and the return value is the distance applied. With floor 800, cap 1600 and a
        // current height of 1000: y=−150 gives distance 150 and height 850, and y=200 gives
        // distance −200 and height 1200.
        if (y < 0 && sourceHeight > newHeight) {
            distance = -RangesKt.coerceAtMost(y, sourceHeight - newHeight);
            updateViewHeight(Math.max(sourceHeight - distance, newHeight), moodEditActivity_fl_bottomArea, true);
        } else if (y > 0 && sourceHeight < oldHeight) {
            distance = -RangesKt.coerceAtLeast(y, sourceHeight - oldHeight);
            updateViewHeight(Math.min(sourceHeight - distance, oldHeight), moodEditActivity_fl_bottomArea, true);
        }
        return distance;
    }


    @Override
    public void processTitleBarY(int y) {
        int newHeight = (int) (mTotalHeight * 0.4f);
        int oldHeight = (int) (mTotalHeight * 0.8f);
        int sourceHeight = moodEditActivity_fl_bottomArea.getHeight();
        int distance;
        if (y < 0 && sourceHeight > newHeight) {
            distance = -RangesKt.coerceAtMost(y, sourceHeight - newHeight);
            updateViewHeight(Math.max(sourceHeight - distance, newHeight), moodEditActivity_fl_bottomArea, true);
        } else if (y > 0 && sourceHeight < oldHeight) {
            distance = -RangesKt.coerceAtLeast(y, sourceHeight - oldHeight);
            updateViewHeight(Math.min(sourceHeight - distance, oldHeight), moodEditActivity_fl_bottomArea, true);
        }
    }

    private MoodEditStickerComponentHolder buildMoodEditStickerComponentHolder() {
        if (mMoodEditStickerComponentHolder == null) {
            synchronized (this) {
                if (mMoodEditStickerComponentHolder == null) {
                    mMoodEditStickerComponentHolder = new MoodEditStickerComponentHolder(moodEditActivity_fl_bottomArea, this);
                }
            }
        }
        return mMoodEditStickerComponentHolder;
    }

    private MoodEditCoverComponentHolder buildMoodEditCoverComponentHolder() {
        if (mMoodEditCoverComponentHolder == null) {
            synchronized (this) {
                if (mMoodEditCoverComponentHolder == null) {
                    mMoodEditCoverComponentHolder = new MoodEditCoverComponentHolder(moodEditActivity_fl_bottomArea, this);
                }
            }
        }
        return mMoodEditCoverComponentHolder;
    }

    @Override
    public void onEditVolumeConfirmClicked() {
        mPresenter.closeEditVolumeComponent();
    }

    @Override
    public void onToneClicked(MoodEditToneType type) {
        mPresenter.changeTone(type);
    }

    @Override
    public boolean onTuneLongClicked(MoodEditToneType type) {
        return mPresenter.editTune(type);
    }


    @Override
    public void onReverberationClicked(MoodEditReverberationType type) {
        mPresenter.changeReverberation(type);
    }

    @Override
    public boolean onReverberationLongClicked(MoodEditReverberationType type) {
        return mPresenter.editReverberation(type);
    }

    @Override
    public void onEQClicked(MoodEditEqualizerType type) {
        mPresenter.changeEQ(type);
    }

    @Override
    public boolean onEQLongClicked(MoodEditEqualizerType type) {
        return mPresenter.editEqualizer(type);
    }

    @Override
    public void onDeNoiseClicked(MoodEditDeNoiseType type) {
        mPresenter.changeDeNoise(type);
    }

    @Override
    public boolean onDeNoiseLongClicked(MoodEditDeNoiseType type) {
        return mPresenter.editDeNoise(type);
    }

    @Override
    public void onDeEsserClicked(MoodEditDeEsserType type) {
        mPresenter.changeDeEsser(type);
    }

    @Override
    public boolean onDeEsserLongClicked(MoodEditDeEsserType type) {
        return mPresenter.editDeEsser(type);
    }

    @Override
    public void onMusicVolumeSelected(int volume) {
        mPresenter.changeMusicVolume(volume);
    }

    @Override
    public void onDestinationVoiceVolumeSelected(int volume) {
        mPresenter.changeVoiceVolume(volume);
    }

    @Override
    public void onSourceVoiceVolumeSelected(int volume) {
        mPresenter.changeSourceVoiceVolume(volume);
    }

    @Override
    public void onVoiceAlignmentChanged(int alignment) {
        mPresenter.changeVoiceAlignment(alignment);
    }

    @Override
    public void onDismissExperienceTip() {
        mPresenter.dismissExperienceTip();
    }

    @Override
    public void onShowExperienceTip() {
        mPresenter.showExperienceTip();
    }

    @Override
    public void onEditCoverConfirmClicked() {
        mPresenter.closeEditCoverComponent();
    }

    @Override
    public void onMoodMusicFailedClicked() {
        mPresenter.requestMusicCategories();
    }

    @Override
    public void onMoodMusicNoneDataCategorySelected(int categoryIndex, MoodMusicCategoryEntity category) {
        mPresenter.requestMusicCategoryMusics(categoryIndex, category);
    }

    @Override
    public void onMoodMusicCategoryLoadMoreTrigger(int categoryIndex, MoodMusicCategoryEntity category) {
        mPresenter.requestMusicCategoryMoreMusics(categoryIndex, category);
    }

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
    public void onMoodStickerNoneDataCategorySelected(int categoryIndex, MoodStickerCategoryEntity category) {
        mPresenter.requestStickerCategoryStickers(categoryIndex, category);
    }

    @Override
    public void onMoodStickerCategoryLoadMoreTrigger(int categoryIndex, MoodStickerCategoryEntity category) {
        mPresenter.requestStickerCategoryMoreStickers(categoryIndex, category);
    }

    @Override
    public void onEditCoverTitleClicked() {
        mPresenter.changeCoverTitle();
    }

    @Override
    public void onEditCoverStyleClicked(MoodCoverStyle style) {
        mPresenter.changeCoverStyle(style);
    }

    @Override
    public void onStickerScaleChanged(int position, MoodAddedStickerEntity sticker, float scale) {
        mPresenter.scaleSticker(position, sticker, scale);
        // Every sticker transform is also reported as a touch move, which calls
        // chorusIntelligentRecognition(false); onEditStickerTouchUp later calls it with true.
        onEditStickerTouchMove();
    }

    @Override
    public void onStickerRotateChanged(int position, MoodAddedStickerEntity sticker, float degree) {
        mPresenter.rotateSticker(position, sticker, degree);
        onEditStickerTouchMove();
    }

    @Override
    public void onOffsetStickerLocation(MoodAddedStickerEntity sticker, int position, float anchorXOffset, float anchorYOffset, int leftMargin, int topMargin) {
        mPresenter.offsetStickerLocation(position, sticker, anchorXOffset, anchorYOffset, leftMargin, topMargin);
        onEditStickerTouchMove();
    }

    @Override
    public void onStickerDeleted(int position, MoodAddedStickerEntity sticker) {
        mPresenter.deleteSticker(position, sticker);
    }

    @Override
    public void onEditStickerTouchUp() {
        mPresenter.chorusIntelligentRecognition(true);
    }

    @Override
    public void onEditDialogueTouchMove() {
        mPresenter.chorusIntelligentRecognition(false);
    }

    @Override
    public void onEditDialogueTouchUp() {
        mPresenter.chorusIntelligentRecognition(true);
    }

    @Override
    public void onEditStickerTouchMove() {
        mPresenter.chorusIntelligentRecognition(false);
    }

    /**
     * Follow-up to run after a layout animation finishes, invoked only if that animation was still
     * the current one when it ended.
     */
    private interface LayoutChangeAnimationEndListener {
        void onAnimationEnded();
    }

    @Override
    public void onDragDialogueStarted(MoodDialogueEntity dialogue, int position) {
        // If the secondary bar is in its three-second thick state during playback, a dialogue drag
        // restarts that timer; playback then pauses.
        if (mPresenter.isPlaying() && is3Seconding) {
            startTiming();
        }
        mPresenter.pause();
    }

    @Override
    public void onOffsetDialogueLocation(MoodDialogueEntity dialogue, int position, float anchorXOffset, float anchorYOffset) {
        mPresenter.offsetDialogueLocation(position, dialogue, anchorXOffset, anchorYOffset);
        onEditDialogueTouchMove();
    }

    @Override
    public void onDialogueEditClicked(int position, MoodDialogueEntity dialogue) {
        mPresenter.pause();
        mPresenter.editDialogueContentWithWindow(position, dialogue);
    }

    @Override
    public void onDialogueDeleted(int position, MoodDialogueEntity dialogue) {
        mPresenter.deleteDialogue(position, dialogue);
    }

    @Override
    public void onDialogueTimed(int position, MoodDialogueEntity dialogue) {
        mPresenter.pause();
        mPresenter.timeDialogue(position, dialogue);
    }

    @Override
    public void onAnyDialogueDisplaying() {
        // Each time dialogues start or stop being displayed on the preview, the presenter is told,
        // in both directions.
        mPresenter.hasDialogueBind();
    }

    @Override
    public void onNoneDialogueDisplaying() {
        mPresenter.noneDialogueBind();
    }

    @Override
    public void onEditModeClosed(int i, MoodAddedStickerEntity moodAddedStickerEntity) {

    }

    /**
     * Sticker and dialogue edit modes exclude each other: opening one clears the other's edit
     * frame on the preview.
     */
    @Override
    public void onEditModeOpened(int i, MoodAddedStickerEntity moodAddedStickerEntity) {
        if (moodEditActivity_mdpv_dialoguePreview != null) {
            moodEditActivity_mdpv_dialoguePreview.clearEditMode();
        }
    }

    @Override
    public void onEditModeClosed(int i, MoodDialogueEntity moodDialogueEntity) {

    }

    @Override
    public void onEditModeOpened(int i, MoodDialogueEntity moodDialogueEntity) {
        if (moodEditActivity_mspv_stickerPreview != null) {
            moodEditActivity_mspv_stickerPreview.clearEditMode();
        }
    }

    private void changeBottomAreaHeight(final int targetHeight, long duration, final LayoutChangeAnimationEndListener
            listener) {
        // Any running layout animation is ended first, so its final heights are applied and it
        // cannot overwrite this one.
        stopAnyLayoutChangedAnimator();
        final int startHeight = moodEditActivity_fl_bottomArea.getHeight();
        final int offsetHeight = targetHeight - startHeight;
        mLayoutChangedAnimator = ValueAnimator.ofFloat(0, 1f);
        mLayoutChangedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = animation.getAnimatedFraction();
                // The bottom area height moves linearly from its current height to the target; for
                // example, going from 1600 to 800, a fraction of 0.25 gives 1400.
                updateViewHeight((int) (startHeight + offsetHeight * factor), moodEditActivity_fl_bottomArea, true);
            }
        });
        mLayoutChangedAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The end state snaps to the exact target. The follow-up fires only if this
                // animator is still the current one, so a newer animation cancels the follow-up
                // but keeps the final height.
                animator.removeAllListeners();
                updateViewHeight(targetHeight, moodEditActivity_fl_bottomArea, true);
                if (mLayoutChangedAnimator == animator) {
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
     * Resizes an open panel over 150ms. Its root view and the bottom area both move by the same
     * offset, computed from the root's height, and there is no end callback.
     */
    private void changeEditComponentAreaHeight(final MoodEditComponentHolder holder, final int targetHeight) {
        if (holder == null) {
            return;
        }
        stopAnyLayoutChangedAnimator();
        final int startHeight = holder.getRootView().getHeight();
        final int offsetHeight = targetHeight - startHeight;
        final int startHeight2 = moodEditActivity_fl_bottomArea.getHeight();
        mLayoutChangedAnimator = ValueAnimator.ofFloat(0, 1f);
        mLayoutChangedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = animation.getAnimatedFraction();
                // Only the root view's update requests a layout each frame; the bottom area's new
                // height is picked up in that same layout pass.
                updateViewHeight((int) (startHeight2 + offsetHeight * factor), moodEditActivity_fl_bottomArea, false);
                updateViewHeight((int) (startHeight + offsetHeight * factor), holder.getRootView(), true);
            }
        });
        mLayoutChangedAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                animator.removeAllListeners();
                updateViewHeight(startHeight2 + offsetHeight, moodEditActivity_fl_bottomArea, false);
                updateViewHeight(targetHeight, holder.getRootView(), true);
                if (mLayoutChangedAnimator == animator) {
                    mLayoutChangedAnimator = null;
                }
            }
        });
        mLayoutChangedAnimator.setInterpolator(new LinearInterpolator());
        mLayoutChangedAnimator.setDuration(150L);
        mLayoutChangedAnimator.start();
    }

    private void fadeInEditComponentArea(final MoodEditComponentHolder holder, final int targetHeight, final int
            progressAreaChangeType,
                                         final LayoutChangeAnimationEndListener listener) {
        if (holder == null) {
            return;
        }
        // The holder is notified before its root view is added. Any running animation is ended
        // first, so a panel still sliding out is fully removed before the new one is attached.
        holder.onWillAdd();
        stopAnyLayoutChangedAnimator();
        moodEditActivity_fl_bottomArea.addView(holder.getRootView());
        // The slide needs the root's measured height as its start offset. A view that has never
        // been measured waits for its first layout, once, before animating.
        if (holder.getRootView().getMeasuredHeight() > 0) {
            startFadeInEditComponentAreaAnim(holder, targetHeight, progressAreaChangeType, listener);
        } else {
            holder.getRootView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    holder.getRootView().removeOnLayoutChangeListener(this);
                    startFadeInEditComponentAreaAnim(holder, targetHeight, progressAreaChangeType, listener);
                }
            });
        }
    }

    private void startFadeInEditComponentAreaAnim(final MoodEditComponentHolder holder, final int targetHeight,
                                                  final int progressAreaChangeType,
                                                  final LayoutChangeAnimationEndListener listener) {
        final int startHeight = moodEditActivity_fl_bottomArea.getHeight();
        final int offsetHeight = targetHeight - startHeight;
        final View targetView = holder.getRootView();
        // The root slides up from below by its own height while the title, edit-type row and, for
        // this change type, progress area shrink by (1 − fraction) from their captured heights. At
        // the same time the bottom area grows toward the target. For example, a 150px title at
        // fraction 0.4 is 90px.
        mLayoutChangedAnimator = ObjectAnimator.ofFloat(targetView, "translationY",
                targetView.getMeasuredHeight(), 0.0f);
        mLayoutChangedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = animation.getAnimatedFraction();
                float step = (1f - factor);
                updateViewHeight((int) (mTitleExpandHeight * step), moodEditActivity_cl_titleArea, false);
                updateViewHeight((int) (mEditSelectionAreaExpandHeight * step), moodEditActivity_ll_editTypeArea,
                        false);
                if (progressAreaChangeType == PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR) {
                    updateViewHeight((int) (mProgressAreaShrinkHeight * step), moodEditActivity_ll_progressArea, false);
                }
                updateViewHeight((int) (startHeight + offsetHeight * factor), moodEditActivity_fl_bottomArea, true);
            }
        });
        mLayoutChangedAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // At the end all collapsed areas are set exactly to 0, the bottom area to the
                // target and the root's translation to 0. The follow-up runs only if this animator
                // is still current.
                animator.removeAllListeners();
                updateViewHeight(0, moodEditActivity_cl_titleArea, false);
                updateViewHeight(0, moodEditActivity_ll_editTypeArea, false);
                updateViewHeight(targetHeight, moodEditActivity_fl_bottomArea, false);
                if (progressAreaChangeType == PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR) {
                    updateViewHeight(0, moodEditActivity_ll_progressArea, false);
                }
                targetView.setTranslationY(0);
                if (mLayoutChangedAnimator == animator) {
                    mLayoutChangedAnimator = null;
                    if (listener != null) {
                        listener.onAnimationEnded();
                    }
                }
            }
        });
        mLayoutChangedAnimator.setInterpolator(new LinearInterpolator());
        mLayoutChangedAnimator.setDuration(150);
        mLayoutChangedAnimator.start();
    }

    private void fadeOutEditComponentArea(final MoodEditComponentHolder holder, final int progressAreaChangeType,
                                          final LayoutChangeAnimationEndListener listener) {
        if (holder == null) {
            return;
        }
        // The holder is told to hide before the slide-out starts. Any running animation is ended
        // first, so this one starts from settled heights.
        holder.onWillRemove();
        holder.rootViewHide();
        stopAnyLayoutChangedAnimator();
        if (holder.getRootView().getMeasuredHeight() > 0) {
            startFadeOutEditComponentAreaAnim(holder, progressAreaChangeType, listener);
        } else {
            holder.getRootView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    holder.getRootView().removeOnLayoutChangeListener(this);
                    startFadeOutEditComponentAreaAnim(holder, progressAreaChangeType, listener);
                }
            });
        }
    }

    private void startFadeOutEditComponentAreaAnim(final MoodEditComponentHolder holder, final int progressAreaChangeType, final LayoutChangeAnimationEndListener
            listener) {
        // The reverse of the fade-in: the bottom area shrinks back to its captured default, the
        // collapsed areas grow back to their captured heights and the root slides down by its own
        // measured height.
        final int startHeight = moodEditActivity_fl_bottomArea.getHeight();
        final int offsetHeight = mBottomAreaShrinkHeight - startHeight;
        final View targetView = holder.getRootView();
        mLayoutChangedAnimator = ObjectAnimator.ofFloat(targetView, "translationY", targetView.getTranslationY(),
                targetView.getMeasuredHeight());
        mLayoutChangedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = animation.getAnimatedFraction();
                updateViewHeight((int) (mTitleExpandHeight * factor), moodEditActivity_cl_titleArea, false);
                updateViewHeight((int) (mEditSelectionAreaExpandHeight * factor), moodEditActivity_ll_editTypeArea,
                        false);
                if (progressAreaChangeType == PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR) {
                    updateViewHeight((int) (mProgressAreaShrinkHeight * factor), moodEditActivity_ll_progressArea,
                            false);
                }
                updateViewHeight((int) (startHeight + offsetHeight * factor), moodEditActivity_fl_bottomArea, true);
            }
        });
        mLayoutChangedAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                animator.removeAllListeners();
                updateViewHeight(mTitleExpandHeight, moodEditActivity_cl_titleArea, false);
                updateViewHeight(mEditSelectionAreaExpandHeight, moodEditActivity_ll_editTypeArea, false);
                updateViewHeight(mBottomAreaShrinkHeight, moodEditActivity_fl_bottomArea, false);
                if (progressAreaChangeType == PROGRESS_AREA_CHANGE_TYPE_APPEAR_DISAPPEAR) {
                    updateViewHeight(mProgressAreaShrinkHeight, moodEditActivity_ll_progressArea, false);
                }
                // Only after the animation is the root view detached from the bottom area. It is
                // left offset by its own height, and a later fade-in resets that offset itself.
                moodEditActivity_fl_bottomArea.removeView(targetView);
                targetView.setTranslationY(targetView.getMeasuredHeight());
                if (mLayoutChangedAnimator == animator) {
                    mLayoutChangedAnimator = null;
                    if (listener != null) {
                        listener.onAnimationEnded();
                    }
                }
            }
        });
        mLayoutChangedAnimator.setInterpolator(new LinearInterpolator());
        mLayoutChangedAnimator.setDuration(150);
        mLayoutChangedAnimator.start();
    }

    private void stopAnyLayoutChangedAnimator() {
        if (mLayoutChangedAnimator != null && mLayoutChangedAnimator.isRunning()) {
            // end() rather than cancel() jumps the animator to its final values and runs its end
            // listener. A superseded animation therefore still settles its heights and, being
            // current at that moment, still fires its follow-up.
            mLayoutChangedAnimator.end();
        }
    }

    /**
     * Does nothing for a view without layout params. With rerequestLayout false, the caller relies
     * on another view's layout request in the same frame to pick up the new height.
     */
    private void updateViewHeight(int height, View v, boolean rerequestLayout) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            if (rerequestLayout) {
                v.requestLayout();
            }
        }
    }

    /**
     * Starts at -1 so the first progress value always updates the label, even at second 0.
     */
    private int mPreProgressTimeSeconds = -1;

    private void updateTimeView(int progress) {
        // The label and the volume panel's time change only when the whole second changes; for
        // example, 1500ms and 1999ms both map to 1 and the second one is skipped.
        final int seconds = progress / 1000;
        if (seconds != mPreProgressTimeSeconds) {
            mPreProgressTimeSeconds = seconds;
            moodEditActivity_tv_progress.setText(TimeFormat.formatDuration(seconds));
            if (mMoodEditVolumeComponentHolder != null) {
                mMoodEditVolumeComponentHolder.updateVideoProgress(seconds);
            }
        }
    }

    private void updateCoverView(int progress) {
        // The opening cover shows for the first 4000ms with an alpha taken from MoodConfig for the
        // position. Past that it is hidden, and the guide text is turned off.
        if (progress <= 4000L) {
            mCoverVisibility = View.VISIBLE;
            mCoverAlpha = MoodConfig.getOpeningAlpha(progress);
        } else {
            hideCoverGuide();
            mCoverVisibility = View.GONE;
        }
        // While the image editor's framing tab is active, the cover must stay hidden, so the
        // computed values are only stored for onEditImageTabChanged to restore later.
        if (mMoodEditImageComponentHolder == null || !mMoodEditImageComponentHolder.isInEditMode()) {
            moodEditActivity_mvc_cover.setVisibility(mCoverVisibility);
            moodEditActivity_mvc_cover.setCoverAlpha(mCoverAlpha);
        }
    }

    private void hideCoverGuide() {
        moodEditActivity_mvc_cover.setShowGuideText(false);
    }

    private void showOrHideExperienceVip(boolean show) {
        if (mClExperienceVipRoot == null) {
            return;
        }
        // A translationY of 0 counts as shown and 26dp as hidden. A request for the state the tip
        // is already in is skipped; the view's tag is 1 while the slide runs and 0 after it.
        if (show && mClExperienceVipRoot.getTranslationY() == 0) {
            return;
        }
        if (!show && mClExperienceVipRoot.getTranslationY() == mDipPxConversion.dip2Px(26)) {
            return;
        }
        float translationByY = show ? mDipPxConversion.dip2Px(26) : 0;
        float translationToY = !show ? mDipPxConversion.dip2Px(26) : 0;
        ViewCompat.animate(mClExperienceVipRoot)
                .translationYBy(translationByY)
                .translationY(translationToY)
                .setDuration(300)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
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
                })
                .start();
    }


    private void setMoodSeekbarHeight(boolean three) {
        if (moodEditActivity_msb_bar == null) {
            return;
        }
        // true gives the secondary bar its thick form (4dp track, 13dp thumb); false gives the
        // thin 3dp track with a 3dp thumb.
        if (three) {
            moodEditActivity_msb_bar.setBackgroundHeightAndThumbSize(DipPxConversion.dip2px(4), DipPxConversion.dip2px(13));
        } else {
            moodEditActivity_msb_bar.setBackgroundHeightAndThumbSize(DipPxConversion.dip2px(3), DipPxConversion.dip2px(3));
        }
    }

    private void startTiming() {
        if (moodEditActivity_msb_bar == null) {
            return;
        }
        // Thickens the bar and restarts the three-second countdown, dropping any pending one.
        // is3Seconding stays true until mRunnable thins the bar again.
        setMoodSeekbarHeight(true);
        moodEditActivity_msb_bar.removeCallbacks(mRunnable);
        moodEditActivity_msb_bar.postDelayed(mRunnable, 3000);
        is3Seconding = true;
    }

    /**
     * Closing transition code set by onReceivedCloseAnimationConfig and read in finish(); 0 means
     * no transition.
     */
    private int mClosedAnimationType = 0;

    /**
     * Listener for the main seek bar. A drag pauses playback, moves every progress display through
     * preview seeks and, on release, does a real seek. Playback resumes unless the user had paused
     * it by hand.
     */
    private final MoodSeekBar.OnSeekListener mOnSeekListener = new MoodSeekBar.OnSimpleSeekListener() {
        @Override
        public void onSeekStart() {
            mPresenter.pause();
        }

        @Override
        public void onSeeking(int position) {
            mPresenter.fanciedSeekTo(position);
            if (moodEditActivity_mdpv_dialoguePreview != null) {
                moodEditActivity_mdpv_dialoguePreview.setProgress(position);
            }
            if (moodEditActivity_mipv_customImagePreview != null && moodEditActivity_mipv_customImagePreview.getVisibility() == View.VISIBLE) {
                moodEditActivity_mipv_customImagePreview.setProgress(position);
            }
            if (mMoodEditDialogueComponentHolder != null) {
                // The dialogue holder gets the position as both the seek-bar kind and the playback
                // kind, since no presenter progress arrives while dragging.
                mMoodEditDialogueComponentHolder.onPlayProgressUpdated(position, true);
                mMoodEditDialogueComponentHolder.onPlayProgressUpdated(position, false);
            }
            updateTimeView(position);
            updateCoverView(position);
        }

        @Override
        public void onSeekEnd(int position) {
            mPresenter.fanciedSeekTo(position);
            mPresenter.seekTo(position);
            if (!mPresenter.isManualPause()) {
                mPresenter.play();
            }
        }
    };

    /**
     * Listener for the secondary seek bar shown with the volume panel. Its seeking logic matches
     * the main bar's, and it also moves the main bar.
     */
    private final MoodSeekBar.OnSeekListener mOnComponentSeekListener = new MoodSeekBar.OnSimpleSeekListener() {
        @Override
        public void onSeekTouch(boolean start) {
            // On touch down, the time label is hidden and the thick three-second state starts. On
            // release, the bar is thickened, the time label returns if the panel is attached and
            // the pending thin-down is dropped, so the bar stays thick.
            setMoodSeekbarHeight(!start);
            setEditVolumeComponent(!start);
            if (start) {
                startTiming();
            } else {
                if (moodEditActivity_msb_bar != null) {
                    moodEditActivity_msb_bar.removeCallbacks(mRunnable);
                }
            }
        }

        @Override
        public void onSeekStart() {
            mPresenter.pause();
        }

        @Override
        public void onSeeking(int position) {
            mPresenter.fanciedSeekTo(position);
            if (moodEditActivity_msb_progress != null) {
                moodEditActivity_msb_progress.setProgress(position);
            }
            if (moodEditActivity_mdpv_dialoguePreview != null) {
                moodEditActivity_mdpv_dialoguePreview.setProgress(position);
            }
            if (moodEditActivity_mipv_customImagePreview != null && moodEditActivity_mipv_customImagePreview.getVisibility() == View.VISIBLE) {
                moodEditActivity_mipv_customImagePreview.setProgress(position);
            }
            if (mMoodEditDialogueComponentHolder != null) {
                mMoodEditDialogueComponentHolder.onPlayProgressUpdated(position, true);
                mMoodEditDialogueComponentHolder.onPlayProgressUpdated(position, false);
            }
            updateTimeView(position);
            updateCoverView(position);
        }

        @Override
        public void onSeekEnd(int position) {
            mPresenter.fanciedSeekTo(position);
            mPresenter.seekTo(position);
            if (!mPresenter.isManualPause()) {
                mPresenter.play();
            }
        }
    };
    /**
     * Returns the secondary bar to its thin form and clears the three-second flag when
     * startTiming's delay expires.
     */
    private final Runnable mRunnable = () -> {
        setMoodSeekbarHeight(false);
        is3Seconding = false;
    };
    private boolean is3Seconding = false;

    /**
     * Restarts the four-second delay for mLyricRunnable, replacing any pending run. It is posted
     * on the match-result tag, so it needs that view.
     */
    private void startLyricTiming() {
        if (moodEditActivity_tv_match_result == null) {
            return;
        }
        moodEditActivity_tv_match_result.removeCallbacks(mLyricRunnable);
        moodEditActivity_tv_match_result.postDelayed(mLyricRunnable, 4000);
    }

    /**
     * The volume panel's time display can be shown only while the panel's root is attached;
     * otherwise it is forced hidden. Nothing happens if the panel was never built.
     */
    private void setEditVolumeComponent(boolean isVisible) {
        if (mMoodEditVolumeComponentHolder != null) {
            if (mMoodEditVolumeComponentHolder.getRootView() != null && mMoodEditVolumeComponentHolder.getRootView().getParent() != null) {
                mMoodEditVolumeComponentHolder.showOrHideTime(isVisible);
            } else {
                mMoodEditVolumeComponentHolder.showOrHideTime(false);
            }
        }
    }
}
