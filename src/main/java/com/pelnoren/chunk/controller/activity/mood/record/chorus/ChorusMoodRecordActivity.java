/*
 * Runs a screen for recording a singing take over a chorus accompaniment. A static open method
 * checks its arguments, fetches chorus data over the network, and sometimes fetches part-script
 * data first, before launching the activity. From then on the activity is the view of a
 * presenter/model pair. The presenter drives it through onReceived... callbacks: resource
 * download, lyric and part selection on one lyric view, recording on a second lyric view with
 * score, mute-lamp, skip and video overlays, and back again on reset. Each phase is laid out by a
 * lazily built ViewConfigurator from a numeric layout state, and user taps, lyric drags and video
 * gestures go back to the presenter.
 */
package com.pelnoren.chunk.controller.activity.mood.record.chorus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.listener.SimpleImageLoadingListener;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.lyric.view.ItemDecoration;
import com.pelnoren.chunk.app.lyric.view.LyricView3;
import com.pelnoren.chunk.app.lyric.view.LyricView3ExtendChorus;
import com.pelnoren.chunk.app.lyric.view.LyricViewTouchScrollListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.popup.PopupConfig;
import com.pelnoren.chunk.app.tools.hint.popup.PopupHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.DipPxConversionCache;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.MuteLampView;
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar;
import com.pelnoren.chunk.app.widget.SimpleLineProgressBar;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordProportion;
import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordPartInfo;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodRecordLyricViewDecoration;
import com.pelnoren.chunk.controller.activity.mood.record.tool.ViewConfigurator;
import com.pelnoren.chunk.controller.activity.mood.record.view.MoodRecordScoreHolder;
import com.pelnoren.chunk.controller.activity.mood.record.view.MoodVideoRecordHolder;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.dialog.mood.MoodChorusReverberationDialog;
import com.pelnoren.chunk.controller.popup.mood.record.MoodRecordLowVolumePopup;
import com.pelnoren.chunk.controller.popup.mood.record.NormalRecordTimeCountDownPopup;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.mood.record.MoodCharacterRecordEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusSingEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoFilterEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements the contract's view. Every onReceived... method applies one presenter instruction to
 * the UI, and all user intents go back through mPresenter from the base activity.
 */
public final class ChorusMoodRecordActivity extends AbsMoodRecordActivity<ChorusMoodRecordContract.IPresenter, ChorusMoodRecordContract.IModel> implements ChorusMoodRecordContract.IView {

    /**
     * View references bound once in initViews. The songsMoodRecordActivity_ prefixed uploader
     * views are looked up from the same layout as the rest.
     */
    private FrameLayout chorusMoodRecordActivity_fl_root;
    private StateFrameLayout chorusMoodRecordActivity_sfl_content;
    private FrameLayout chorusMoodRecordActivity_fl_close;
    private ConstraintLayout chorusMoodRecordActivity_cl_titleArea;
    private RelativeLayout chorusMoodRecordActivity_rl_titleArea;
    private TextView chorusMoodRecordActivity_tv_title;
    private TextView chorusMoodRecordActivity_tv_recordProgress;
    private TextView chorusMoodRecordActivity_tv_recordMax;
    private LinearLayout chorusMoodRecordActivity_ll_bitRate;
    private TextView chorusMoodRecordActivity_tv_bitRate;
    private ImageView chorusMoodRecordActivity_iv_bitRate;
    private LinearLayout chorusMoodRecordActivity_ll_switchVideoArea;
    private ImageView chorusMoodRecordActivity_iv_recordPoint;
    private ImageView chorusMoodRecordActivity_iv_collect;
    private ImageView chorusMoodRecordActivity_iv_cameraSwitch;
    private LinearLayout chorusMoodRecordActivity_ll_recordProgressArea;
    private SimpleLineProgressBar chorusMoodRecordActivity_slpb_recordProgress;
    private ConstraintLayout chorusMoodRecordActivity_cl_selectLyricArea;
    private View chorusMoodRecordActivity_v_selfSing;
    private View chorusMoodRecordActivity_v_chorusSing;
    private ImageView chorusMoodRecordActivity_iv_selfSingSelfAvatar;
    private TextView chorusMoodRecordActivity_tv_selectLyricSelf;
    private ImageView chorusMoodRecordActivity_iv_chorusSingSelfAvatar;
    private ImageView chorusMoodRecordActivity_iv_chorusSingOtherAvatar;
    private TextView chorusMoodRecordActivity_tv_selectLyricChorus;
    private LyricView3ExtendChorus chorusMoodRecordActivity_lv_lyric;
    private LyricView3ExtendChorus chorusMoodRecordActivity_lv_lyricForSing;
    private LinearLayout chorusMoodRecordActivity_ll_skip;
    private FrameLayout chorusMoodRecordActivity_fl_hideSkip;
    private TextView chorusMoodRecordActivity_tv_skip;
    private RelativeLayout chorusMoodRecordActivity_rl_bottomArea;
    private TextView chorusMoodRecordActivity_tv_scrollLyricResumeHint;

    private BaseTextView chorusMoodRecordActivity_tv_guide;
    private BaseTextView chorusMoodRecordActivity_tv_feedback;
    private BaseTextView chorusMoodRecordActivity_tv_chorusScore;
    private LinearLayout chorusMoodRecordActivity_ll_guide;
    private ImageView chorusMoodRecordActivity_iv_guide;
    private TextView chorusMoodRecordActivity_tv_resourceProgress;
    private TextView chorusMoodRecordActivity_tv_downloadingAccompanyHint;
    private SimpleCircleProgressBar chorusMoodRecordActivity_scpb_downloadingResourceProgress;
    private ImageView chorusMoodRecordActivity_iv_recordButton;
    private ImageView chorusMoodRecordActivity_iv_chorusGuide;
    private LinearLayout chorusMoodRecordActivity_ll_faceSticker;

    private LinearLayout chorusMoodRecordActivity_ll_recordHeadsetHint;
    private TextView chorusMoodRecordActivity_tv_recordHeadsetHintDesc;
    private ImageView chorusMoodRecordActivity_iv_recordHeadsetHintIcon;
    private LinearLayout chorusMoodRecordActivity_ll_recordControlArea;
    private FrameLayout chorusMoodRecordActivity_fl_pauseOrResume;
    private ImageView chorusMoodRecordActivity_iv_pauseOrResume;
    private LinearLayout chorusMoodRecordActivity_ll_rerecord;
    private LinearLayout chorusMoodRecordActivity_ll_volume;
    private LinearLayout chorusMoodRecordActivity_ll_stop;
    private TextView chorusMoodRecordActivity_tv_downloadingLyricHint;

    private MuteLampView chorusMoodRecordActivity_mlv_muteLamp;

    private LinearLayout songsMoodRecordActivity_ll_uploadUser;
    private ImageView songsMoodRecordActivity_iv_uploadUserAvatar;
    private TextView songsMoodRecordActivity_tv_uploadUserName;

    /**
     * Caches dip-to-pixel conversions. These are used for the skip panel's off-screen offset, the
     * 79 dp lyric lift in the score-area callback and the 10 dp touch-scroll threshold.
     */
    private final DipPxConversionCache mDipPxConversion = new DipPxConversionCache();
    private ObjectAnimator mHeadsetHintAnimator;
    /**
     * Last whole percent written to the download label, so repeated fractional updates within one
     * percent leave the text alone.
     */
    private int mPreResourceDownloadProgress;
    /**
     * Last whole second written to the recording time label; onRecordProgressUpdated compares
     * against it before rewriting the text.
     */
    private int mPreProgressTimeNumber;

    /**
     * Set while a headset-hint show is waiting for the text's first layout. Clearing it makes the
     * pending layout listener remove itself without animating.
     */
    private boolean isWaitingShowHeadsetHint;
    private NormalRecordTimeCountDownPopup mNormalRecordTimeCountDownPopup;
    private MoodRecordLowVolumePopup mGuideSingHintPopup;
    /**
     * Same pending-layout flag as isWaitingShowHeadsetHint, but for the guide-sing popup;
     * dismissGuideSingPopup clears it.
     */
    private boolean isWaitingShowGuideSingHint;

    private DialogHint mRecordTuneDialogWithManage;
    private MoodChorusReverberationDialog mReverberationDialog;
    /**
     * Exists only during a recording phase that has MIDI notes. It is removed and set to null on
     * reset and when a take has no notes.
     */
    private MoodRecordScoreHolder mScoreHolder;
    /**
     * Created on the first video-open callback and kept for the rest of the activity; many
     * branches below test it to tell video recording from audio recording.
     */
    private MoodVideoRecordHolder mVideoHolder;

    /**
     * True from the moment the skip panel starts sliding in until it is fully out; the out and
     * reset methods act only while it is set.
     */
    private boolean isSkipIn;
    /**
     * Blocks the skip and hide-skip taps while either skip animation is running.
     */
    private boolean isSkipAnimatorRunning;
    private Animator mSkipTranslateInAnimator;
    private Animator mSkipTranslateOutAnimator;
    /**
     * Voice time in ms after which the skip panel hides itself; 0 disables the check.
     */
    private int mCanSkipTime;

    private ViewConfigurator mViewConfigurator;
    /**
     * Last countdown second shown on the video holder, reset to 0 each time a resume is announced.
     */
    private int recordWillResumeCountdownTimeSeconds;

    /**
     * Validates the arguments, fetches data asynchronously and starts the activity only from a
     * success callback. When the part info is a mood-sing type and shouldRequirePartDetail is set,
     * two requests run in sequence: part detail first, then chorus data. Otherwise only the chorus
     * request runs. The method returns at once on a null activity, an empty feedId, missing user
     * info, or when both accompaniment objects are null. The onFailed bodies are empty, so a
     * failed request launches nothing and returns nothing to the caller.
     */
    public static void open(Activity activity,
                            String feedId,
                            String sourceFeedId,
                            BaseUserEntity sourceFeedUserInfo,
                            AccompanyInfo accompanyInfo,
                            MoodRelatedAccompanyEntity accompanyEntity,
                            SongsMoodRecordPartInfo accompanyPartInfo,
                            boolean shouldRequirePartDetail,
                            int accompanySource) {
        // This guard ensures at least one of accompanyInfo and accompanyEntity is non-null. The
        // else branches below rely on that when they call accompanyEntity without their own null
        // check.
        if (activity == null
                || (accompanyInfo == null && accompanyEntity == null)
                || feedId == null
                || feedId.length() <= 0
                || sourceFeedUserInfo == null) {
            return;
        }

        if (accompanyPartInfo != null
                && accompanyPartInfo.isMoodSingType()
                && (shouldRequirePartDetail)) {
            // The chorus request is issued only inside the part request's success callback, so the
            // two never overlap and the part detail is available when the window is adjusted.
            requestPartInfo(activity, String.valueOf(accompanyPartInfo.getSongPartScenarioId()), new MoodPartInformationRequestCallback() {
                @Override
                public void onSucceed(MoodScriptDetailEntityV2 entity) {

                    requestChorusSing(activity, feedId, sourceFeedId, new MoodChorusInformationRequestCallback() {
                        @Override
                        public void onSucceed(ChorusSingEntity chorusSingEntity) {
                            // The calling activity may have finished while the requests were in
                            // flight, so launching is skipped for a finishing or destroyed
                            // activity. It is also skipped for a null result from the parser.
                            if (chorusSingEntity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                                Intent intent = new Intent(activity, ChorusMoodRecordActivity.class);
                                // Whichever accompaniment object is present is tagged with the
                                // download source and the source string "chorus" before being
                                // handed on.
                                if (accompanyInfo != null) {
                                    accompanyInfo.setDownloadSource(accompanySource);
                                    accompanyInfo.setSource("chorus");
                                } else {
                                    accompanyEntity.setDownloadSource(accompanySource);
                                    accompanyEntity.setAccompanySource("chorus");
                                }

                                // With a positive part start time, the chorus window moves to
                                // start there and keeps its length minus 3000 ms. Example: begin
                                // 20000 and end 50000 give a duration of 27000; with a part start
                                // of 40000 the window becomes 40000 to 67000. A null detail or a
                                // start of 0 leaves the server window as it is.
                                if (entity != null && entity.getSongPartStartTime() > 0) {
                                    int duration = chorusSingEntity.getEnd() - chorusSingEntity.getBegin() - 3000;
                                    chorusSingEntity.setBegin(entity.getSongPartStartTime());
                                    chorusSingEntity.setEnd(entity.getSongPartStartTime() + duration);
                                }
                                // The completion time sits 3000 ms before the begin, which may
                                // have been moved, and is clamped at 0. Example: begin 40000 gives
                                // 37000, while begin 1200 gives 0.
                                chorusSingEntity.setCompletionTimeMills(Math.max(0, chorusSingEntity.getBegin() - 3000));

                                // The data reaches the new activity through
                                // ChorusMoodRecordDataTransform, not through Intent extras; the
                                // Intent above carries none. This call must therefore come before
                                // startActivity.
                                ChorusMoodRecordDataTransform.buildDataTransform(feedId, sourceFeedId, sourceFeedUserInfo, chorusSingEntity, accompanyEntity, accompanyInfo, entity);
                                activity.startActivity(intent);
                            }
                        }

                        @Override
                        public void onFailed(int code, String message) {

                        }
                    });
                }

                @Override
                public void onFailed(int code, String message) {

                }
            });
        } else {
            // Without the part-detail path the chorus window from the server is used unchanged,
            // and no completion time is set here.
            requestChorusSing(activity, feedId, sourceFeedId, new MoodChorusInformationRequestCallback() {
                @Override
                public void onSucceed(ChorusSingEntity entity) {
                    if (entity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        Intent intent = new Intent(activity, ChorusMoodRecordActivity.class);
                        if (accompanyInfo != null) {
                            accompanyInfo.setDownloadSource(accompanySource);
                            accompanyInfo.setSource("chorus");
                        } else {
                            accompanyEntity.setDownloadSource(accompanySource);
                            accompanyEntity.setAccompanySource("chorus");
                        }
                        // Part info is passed on only when its scenario id is non-negative;
                        // otherwise null goes in its place.
                        ChorusMoodRecordDataTransform.buildDataTransform(feedId, sourceFeedId, sourceFeedUserInfo, entity, accompanyEntity, accompanyInfo, (accompanyPartInfo != null
                                && accompanyPartInfo.getSongPartScenarioId() >= 0) ? accompanyPartInfo : null);
                        activity.startActivity(intent);
                    }
                }

                @Override
                public void onFailed(int code, String message) {

                }
            });
        }
    }

    /**
     * Sends a GET for the chorus data of feedId, adding sourceFeedId only when it is non-empty.
     * The parsed entity or the error code goes to callback if one is given. The parser reads the
     * nested "chorus" object and builds the entity together with sourceFeedId. A null response
     * body yields a null entity, which both callers in open treat as nothing to launch. Toasts are
     * requested through isShowToast(true).
     */
    private static void requestChorusSing(final Context context, final String feedId, final String sourceFeedId, final MoodChorusInformationRequestCallback callback) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<ChorusSingEntity>() {

            @Override
            protected void onRequestSuccess(ChorusSingEntity entity) {
                if (callback != null) {
                    callback.onSucceed(entity);
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (callback != null) {
                    callback.onFailed(code, message);
                }
            }

            @Override
            protected ChorusSingEntity onParseData(JSONObject data) {
                if (data == null) {
                    return null;
                }
                org.json.JSONObject json = data.optJSONObject("chorus");
                return new ChorusSingEntity(sourceFeedId, json);
            }
        }).interfaceName("/v2/api/feed/sing/chorus")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("feedId", feedId);
        if (!TextUtils.isEmpty(sourceFeedId)) {
            builder.param("sourceFeedId", sourceFeedId);
        }
        builder.isShowToast(true)
        .buildOwn()
        .enqueue();
    }

    /**
     * Sends a GET for the part script of scenarioId and forwards the parsed detail, or null when
     * the body is null, to callback. Unlike requestChorusSing it does not call isShowToast.
     */
    private static void requestPartInfo(final Context context, String scenarioId, final MoodPartInformationRequestCallback callback) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodScriptDetailEntityV2>() {

            @Override
            protected void onRequestSuccess(MoodScriptDetailEntityV2 data) {
                if (callback != null) {
                    callback.onSucceed(data);
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (callback != null) {
                    callback.onFailed(code, message);
                }
            }

            @Override
            protected MoodScriptDetailEntityV2 onParseData(JSONObject data) {
                if (data == null) {
                    return null;
                }
                return new MoodScriptDetailEntityV2(data, null);
            }
        }).param("scenarioId", scenarioId)
                .interfaceName("/v2/api/extract")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }

    /**
     * Factory hooks the base activity calls to build the presenter and model that this view is
     * paired with.
     */
    @Override
    protected ChorusMoodRecordContract.IPresenter providePresenter() {
        return new ChorusMoodRecordPresenter();
    }

    @Override
    protected ChorusMoodRecordContract.IModel provideModel() {
        return new ChorusMoodRecordModel();
    }

    /**
     * Loading and its dismissal map to StateFrameLayout states 1 and 3. The retry listener and
     * onResetToInitialStatus also return to state 1.
     */
    @Override
    public void onReceivedDisplayLoadingInstructions() {
        chorusMoodRecordActivity_sfl_content.setState(1);
    }

    @Override
    public void onReceivedDismissLoadingInstructions() {
        chorusMoodRecordActivity_sfl_content.setState(3);
    }

    /**
     * Hides the lyric-download hint, mute lamp, progress bar, bottom area and title, and puts the
     * content back into the same state 1 the loading instruction uses.
     */
    @Override
    public void onResetToInitialStatus() {
        chorusMoodRecordActivity_tv_downloadingLyricHint.setVisibility(View.GONE);
        chorusMoodRecordActivity_mlv_muteLamp.setVisibility(View.GONE);
        chorusMoodRecordActivity_slpb_recordProgress.setVisibility(View.GONE);
        chorusMoodRecordActivity_rl_bottomArea.setVisibility(View.GONE);
        chorusMoodRecordActivity_cl_titleArea.setVisibility(View.GONE);
        chorusMoodRecordActivity_sfl_content.setState(1);
    }

    /**
     * Swaps the record button for the download progress UI. It also resets the cached percentage,
     * so the next update is compared against 0.
     */
    @Override
    public void onReceivedResourceDownloadStarted() {
        chorusMoodRecordActivity_iv_recordButton.setVisibility(View.GONE);
        chorusMoodRecordActivity_tv_downloadingAccompanyHint.setVisibility(View.VISIBLE);
        chorusMoodRecordActivity_scpb_downloadingResourceProgress.setProgress(0L);
        chorusMoodRecordActivity_scpb_downloadingResourceProgress.setVisibility(View.VISIBLE);
        chorusMoodRecordActivity_tv_resourceProgress.setText(getResources().getString(R.string.mood_edit_progress_formatter, 0));
        chorusMoodRecordActivity_tv_resourceProgress.setVisibility(View.VISIBLE);
        mPreResourceDownloadProgress = 0;
    }

    /**
     * progress is a fraction from 0 to 1. The label is rewritten only when the truncated whole
     * percent changes, while the circular bar gets every value. Example: 0.456 and 0.459 both give
     * 45, so only the bar moves; 0.46 gives 46 and updates the text.
     */
    @Override
    public void onReceivedResourceDownloadProgressUpdated(float progress) {
        int percent = (int) (progress * 100);
        if (percent != mPreResourceDownloadProgress) {
            mPreResourceDownloadProgress = percent;
            chorusMoodRecordActivity_tv_resourceProgress.setText(getResources().getString(R.string.mood_edit_progress_formatter, percent));
        }
        chorusMoodRecordActivity_scpb_downloadingResourceProgress.setProgress(progress);
    }

    /**
     * Brings the record button back and ends the chorus video loading indicator, but only if the
     * video holder already exists.
     */
    @Override
    public void onReceivedResourceDownloadSucceed() {
        chorusMoodRecordActivity_tv_downloadingAccompanyHint.setVisibility(View.GONE);
        chorusMoodRecordActivity_scpb_downloadingResourceProgress.setVisibility(View.GONE);
        chorusMoodRecordActivity_tv_resourceProgress.setVisibility(View.INVISIBLE);
        chorusMoodRecordActivity_iv_recordButton.setVisibility(View.VISIBLE);
        if (mVideoHolder != null) {
            mVideoHolder.enableChorusVideoAreaLoading(false);
        }
    }

    /**
     * Score callbacks reach the score holder only while it exists. It is null before preparation,
     * after a reset and during takes without MIDI notes.
     */
    @Override
    public void onReceivedRecordPointScore(float actionScore, float voiceScore, float rhyScore, int realActionScore, boolean hasSkill) {
        if (mScoreHolder != null) {
            mScoreHolder.showPointScore(actionScore, voiceScore, rhyScore, realActionScore, hasSkill);
        }
    }

    /**
     * The chorus score label shows lineTotalScore here, while onReceivedRecordSkillScore
     * overwrites it with its own score value; whichever arrives last stays on screen.
     */
    @Override
    public void onReceivedRecordLineScore(MoodConfig.RecordLineScore lineScore, int lineScoreValue, int lineTotalScore) {
        if (mScoreHolder != null) {
            mScoreHolder.showLineScore(lineScore, lineScoreValue, lineTotalScore);
        }
        if (chorusMoodRecordActivity_tv_chorusScore != null) {
            chorusMoodRecordActivity_tv_chorusScore.setText(chorusMoodRecordActivity_tv_chorusScore.getContext().getString(R.string.mood_chorus_record_score_format, lineTotalScore));
        }
    }

    @Override
    public void onReceivedRecordSkillCount(MoodConfig.RecordSingSkill recordSingSkill, int count) {
        if (mScoreHolder != null) {
            mScoreHolder.showSkillCount(recordSingSkill, count);
        }
    }

    @Override
    public void onReceivedRecordSkillScore(int desIndex, int score) {
        if (mScoreHolder != null) {
            mScoreHolder.appendScore(desIndex, score);
        }

        if (chorusMoodRecordActivity_tv_chorusScore != null) {
            chorusMoodRecordActivity_tv_chorusScore.setText(chorusMoodRecordActivity_tv_chorusScore.getContext().getString(R.string.mood_chorus_record_score_format, score));
        }
    }

    /**
     * Any earlier countdown popup is dismissed first, so mNormalRecordTimeCountDownPopup refers to
     * at most one popup at a time.
     */
    @Override
    public void onReceivedShowNormalRecordTimeCountDownDialogInstructions(Runnable callback, boolean shouldResume) {
        onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
        mNormalRecordTimeCountDownPopup = new NormalRecordTimeCountDownPopup(this, shouldResume, callback);
        mNormalRecordTimeCountDownPopup.show();
    }

    @Override
    public void onReceivedDismissNormalRecordTimeCountDownDialogInstructions() {
        // The field is cleared before the popup is dismissed, and a popup that is no longer
        // showing is simply dropped.
        NormalRecordTimeCountDownPopup nowPopup = mNormalRecordTimeCountDownPopup;
        mNormalRecordTimeCountDownPopup = null;
        if (nowPopup != null && nowPopup.isShowing()) {
            nowPopup.dismiss();
        }
    }

    /**
     * Pause and resume act only on a popup that is still showing; otherwise they do nothing.
     */
    @Override
    public void onReceivedResumeTimeCountDown() {
        NormalRecordTimeCountDownPopup nowPopup = mNormalRecordTimeCountDownPopup;
        if (nowPopup != null && nowPopup.isShowing()) {
            nowPopup.resume();
        }
    }

    @Override
    public void onReceivedPauseTimeCountDown() {
        NormalRecordTimeCountDownPopup nowPopup = mNormalRecordTimeCountDownPopup;
        if (nowPopup != null && nowPopup.isShowing()) {
            nowPopup.pause();
        }
    }

    /**
     * The face sticker entry shows only when the camera is open and videoAreaAllow is true. A
     * closed camera also tells the video holder to keep its control area hidden until the next
     * change.
     */
    @Override
    public void onReceivedCameraStatusChanged(boolean cameraOpened, boolean videoAreaAllow) {
        if (cameraOpened) {
            chorusMoodRecordActivity_iv_cameraSwitch.setImageResource(R.drawable.library_mv_selected_on);
            chorusMoodRecordActivity_ll_faceSticker.setVisibility(videoAreaAllow ? View.VISIBLE : View.GONE);
        } else {
            chorusMoodRecordActivity_iv_cameraSwitch.setImageResource(R.drawable.library_mv_selected_off);
            chorusMoodRecordActivity_ll_faceSticker.setVisibility(View.GONE);
        }
        if (mVideoHolder != null) {
            mVideoHolder.setAlwaysHideControlArea(!cameraOpened);
        }
    }

    /**
     * Builds the video holder on the first call; later calls only rebind its video view to the new
     * videoCtr handle. On creation the holder's gestures are routed to the presenter. Taps pause
     * or resume, but are ignored while the singing lyric is dragged or flung. Horizontal swipes
     * step through filters, and the buttons open the sticker, filter and beauty controls or switch
     * cameras.
     */
    @Override
    public void onReceivedVideoRecordOpened(long videoCtr, boolean videoPrepared, int videoWidth, int videoHeight, boolean cameraOpened, boolean videoAreaAllow) {
        if (mVideoHolder == null) {
            mVideoHolder = new MoodVideoRecordHolder(chorusMoodRecordActivity_sfl_content, new MoodVideoRecordHolder.Listener() {
                @Override
                public void onVideoAreaClicked() {
                    if (!chorusMoodRecordActivity_lv_lyricForSing.isDragging() && !chorusMoodRecordActivity_lv_lyricForSing.isFlinging()) {
                        mPresenter.pauseOrResumeRecord(chorusMoodRecordActivity_lv_lyricForSing.getCurrentScrolledToRowIndex());
                    }
                }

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
            }, videoWidth, videoHeight);
            chorusMoodRecordActivity_ll_switchVideoArea.setVisibility(View.VISIBLE);
            mVideoHolder.enableChorusVideoAreaLoading(!videoPrepared);
            mVideoHolder.setAlwaysHideControlArea(!cameraOpened);
            // 添加布局
            chorusMoodRecordActivity_sfl_content.addView(mVideoHolder.topArea);
            chorusMoodRecordActivity_sfl_content.addView(mVideoHolder.displayArea, 0);
            // Touches on the selection lyric view are bound to the holder's gesture view.
            chorusMoodRecordActivity_lv_lyric.setTouchBindingView(mVideoHolder.moodRecordVideoHolder_gv_gesture);
        }
        // Runs on every call, so reopening video after the holder exists still attaches the view
        // to the current controller.
        mPresenter.bindVideoView(mVideoHolder.videoView, videoCtr);
        chorusMoodRecordActivity_lv_lyricForSing.updateLyricGravityOffsetRowCount(0);

        onReceivedCameraStatusChanged(cameraOpened, !videoAreaAllow);
        // videoAreaAllow carries the contract's needAutoRecord (recording restarts once video is
        // open). Then the layout is left as it is; the camera controls and the video layout
        // (state 10) are applied only otherwise.
        if (videoAreaAllow) {
            return;
        }

        // Both camera controls are forced visible here, overriding the face-sticker visibility
        // just set by onReceivedCameraStatusChanged.
        chorusMoodRecordActivity_iv_cameraSwitch.setVisibility(View.VISIBLE);
        chorusMoodRecordActivity_ll_faceSticker.setVisibility(View.VISIBLE);

        getViewConfigurator().configViews(10,
                chorusMoodRecordActivity_lv_lyric,
                chorusMoodRecordActivity_mlv_muteLamp,
                chorusMoodRecordActivity_ll_skip,
                mVideoHolder.topArea,
                mVideoHolder.displayArea,
                null, null, null,
                chorusMoodRecordActivity_ll_switchVideoArea,
                1120,
                900);
    }

    /**
     * Fills the title and bottom areas once the accompaniment is known and leaves the loading
     * state. Both downloading hints are shown here; onReceivedResourceDownloadSucceed later hides
     * the accompaniment one and onReceivedAccompanyLyricInformation the lyric one. configTitleArea
     * treats any quality other than null or Old as having a bit-rate badge to size around.
     */
    @Override
    public void onReceivedAccompanyBaseInformation(String accompanyName, AccompanyUploadUserEntity userEntity, AccompanyUtils.AccompanyAudioType audioQuality, boolean needResetLayoutAfterVideoOpen) {
        chorusMoodRecordActivity_tv_title.setText(accompanyName);
        chorusMoodRecordActivity_cl_titleArea.setVisibility(View.VISIBLE);
        chorusMoodRecordActivity_rl_bottomArea.setVisibility(View.VISIBLE);
        onReceivedAudioTypeChanged(audioQuality);
        configTitleArea(audioQuality != null && audioQuality != AccompanyUtils.AccompanyAudioType.Old);
        chorusMoodRecordActivity_sfl_content.setState(3);
        chorusMoodRecordActivity_tv_downloadingAccompanyHint.setVisibility(View.VISIBLE);
        chorusMoodRecordActivity_tv_downloadingLyricHint.setVisibility(View.VISIBLE);

        // The uploader row shows only when there is a user. The avatar is circle-cropped, with the
        // default head as the placeholder.
        if (userEntity != null) {
            songsMoodRecordActivity_ll_uploadUser.setVisibility(View.VISIBLE);
            DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();
            ImageLoader.ins().displayImage(userEntity.getPortrait(), songsMoodRecordActivity_iv_uploadUserAvatar, options);
            songsMoodRecordActivity_tv_uploadUserName.setText(userEntity.getNickname());
        } else {
            songsMoodRecordActivity_ll_uploadUser.setVisibility(View.GONE);
        }

        // Without the flag the layout is left to later callbacks. With it, layout state 10 is
        // applied with no video areas.
        if (!needResetLayoutAfterVideoOpen) {
            return;
        }

        getViewConfigurator().configViews(10,
                chorusMoodRecordActivity_lv_lyric,
                chorusMoodRecordActivity_mlv_muteLamp,
                chorusMoodRecordActivity_ll_skip,
                null,
                null,
                null, null, null,
                chorusMoodRecordActivity_ll_switchVideoArea,
                1120,
                900);
    }

    /**
     * Configures both lyric views with the same lyric and avatars: the selection view used before
     * recording and the singing view used during it. With no saved character records, the
     * selection view enters mode 1 and the part selector is shown. Otherwise the saved characters
     * are replayed onto the selection view in mode 2 and the selector is hidden. A layout is
     * applied here only while no video holder exists.
     */
    @Override
    public void onReceivedAccompanyLyricInformation(NewLyricInfo newLyricInfo, String sourceCharacterAvatarUrl, String destCharacterAvatarUrl, int sourceCharacter, ArrayList<MoodCharacterRecordEntity> characterRecordInfoList, int lyricHeadRowCount, boolean needResetLayoutAfterVideoOpen) {

        if (newLyricInfo != null) {
            chorusMoodRecordActivity_lv_lyric.configCharacterAvatar(sourceCharacterAvatarUrl, destCharacterAvatarUrl);
            chorusMoodRecordActivity_lv_lyricForSing.configCharacterAvatar(sourceCharacterAvatarUrl, destCharacterAvatarUrl);

            chorusMoodRecordActivity_lv_lyric.config(newLyricInfo, 0, false, -1, -1);
            chorusMoodRecordActivity_lv_lyricForSing.config(newLyricInfo, 0, false, -1, -1);
        }

        if (characterRecordInfoList == null || characterRecordInfoList.size() == 0) {
            chorusMoodRecordActivity_lv_lyric.setMode(1);
            chorusMoodRecordActivity_cl_selectLyricArea.setVisibility(View.VISIBLE);

            // Avatars load into a view-less target so one bitmap can be set on several image
            // views. The default head shows while loading and after a failure, a cancellation or a
            // null or recycled bitmap. The source avatar fills both self-avatar slots.
            ImageLoader.ins().displayImage(sourceCharacterAvatarUrl, ImageLoader.ins().buildNoneViewImageAware(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    setDefaultAvatar();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage == null || loadedImage.isRecycled()) {
                        setDefaultAvatar();
                    } else {
                        chorusMoodRecordActivity_iv_selfSingSelfAvatar.setImageBitmap(loadedImage);
                        chorusMoodRecordActivity_iv_chorusSingSelfAvatar.setImageBitmap(loadedImage);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    setDefaultAvatar();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    setDefaultAvatar();
                }

                private void setDefaultAvatar() {
                    chorusMoodRecordActivity_iv_selfSingSelfAvatar.setImageResource(R.drawable.public_default_head);
                    chorusMoodRecordActivity_iv_chorusSingSelfAvatar.setImageResource(R.drawable.public_default_head);
                }
            });
            // The destination avatar fills only the other-singer slot of the chorus option, with
            // the same default-head fallbacks.
            ImageLoader.ins().displayImage(destCharacterAvatarUrl, ImageLoader.ins().buildNoneViewImageAware(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    setDefaultAvatar();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    setDefaultAvatar();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage == null || loadedImage.isRecycled()) {
                        setDefaultAvatar();
                    } else {
                        chorusMoodRecordActivity_iv_chorusSingOtherAvatar.setImageBitmap(loadedImage);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    setDefaultAvatar();
                }

                private void setDefaultAvatar() {
                    chorusMoodRecordActivity_iv_chorusSingOtherAvatar.setImageResource(R.drawable.public_default_head);
                }
            });
        } else {
            // Each record's lyricIndex includes the header rows, so the header count is subtracted
            // to get the view row; lyricIndex 7 with 2 head rows marks row 5. A match with
            // sourceCharacter is tested first, so that record becomes a source row even if the
            // value is 2. Otherwise 2 marks a chorus row and anything else a destination row.
            for (MoodCharacterRecordEntity item : characterRecordInfoList) {
                if (item.character == sourceCharacter) {
                    int rowIndex = item.lyricIndex - lyricHeadRowCount;
                    chorusMoodRecordActivity_lv_lyric.switchSourceCharacter(rowIndex);
                } else if (item.character == 2) {
                    int rowIndex = item.lyricIndex - lyricHeadRowCount;
                    chorusMoodRecordActivity_lv_lyric.switchChorusCharacter(rowIndex);
                } else {
                    int rowIndex = item.lyricIndex - lyricHeadRowCount;
                    chorusMoodRecordActivity_lv_lyric.switchDestinationCharacter(rowIndex);
                }
            }
            chorusMoodRecordActivity_lv_lyric.setMode(2);
            chorusMoodRecordActivity_cl_selectLyricArea.setVisibility(View.GONE);
        }

        chorusMoodRecordActivity_tv_downloadingLyricHint.setVisibility(View.GONE);

        // When the video holder exists the layout is left untouched. Otherwise state 2 is used
        // when needResetLayoutAfterVideoOpen is set, and state 1 when it is not.
        if (mVideoHolder != null) {
            return;
        }
        getViewConfigurator().configViews(needResetLayoutAfterVideoOpen ? 2 : 1,
                chorusMoodRecordActivity_lv_lyric,
                chorusMoodRecordActivity_mlv_muteLamp,
                chorusMoodRecordActivity_ll_skip,
                null,
                null,
                null, null, null,
                chorusMoodRecordActivity_ll_switchVideoArea,
                1120,
                900);
    }

    /**
     * Mirrors a character choice onto the singing lyric view: 2 selects chorus, 0 destination, and
     * every other value source. The next method maps the same values for a single row.
     */
    @Override
    public void onReceivedSyncCharacterToSingLyricView(int lyricIndex, int character) {
        switch (character) {
            case 2:
                chorusMoodRecordActivity_lv_lyricForSing.switchChorusCharacter(lyricIndex);
                break;

            case 0:
                chorusMoodRecordActivity_lv_lyricForSing.switchDestinationCharacter(lyricIndex);
                break;

            default:
                chorusMoodRecordActivity_lv_lyricForSing.switchSourceCharacter(lyricIndex);
                break;
        }
    }

    @Override
    public void onReceivedChangeSingleLineCharacterToSingLyricView(int lyricRowIndex, int character) {
        switch (character) {
            case 2:
                chorusMoodRecordActivity_lv_lyricForSing.changeSingleRowChorusCharacter(lyricRowIndex);
                break;

            case 0:
                chorusMoodRecordActivity_lv_lyricForSing.changeSingleRowDestinationCharacter(lyricRowIndex);
                break;

            default:
                chorusMoodRecordActivity_lv_lyricForSing.changeSingleRowSourceCharacter(lyricRowIndex);
                break;
        }
    }

    /**
     * A failed information request switches the content to state 2. The retry listener set in
     * initViews returns from there to state 1 and asks the presenter to retry.
     */
    @Override
    public void onReceivedRequestInformationFailed() {
        chorusMoodRecordActivity_sfl_content.setState(2);
    }

    /**
     * The collect icon is hidden and has no listener for every isCollected value, so it cannot
     * trigger the collect branch of the click listener.
     */
    @Override
    public void onReceivedCollectStatusChanged(int isCollected) {
        chorusMoodRecordActivity_iv_collect.setVisibility(View.GONE);
        chorusMoodRecordActivity_iv_collect.setOnClickListener(null);
    }

    /**
     * Switches from the selection phase to the recording phase. The singing lyric view replaces
     * the selection view, and the progress bar and time labels are set up for the voice window.
     * The mute lamp counts in toward the first lyric line. The score holder is created, reset or
     * removed depending on midiNotes. The layout state is 3 or 4 without video and 6 or 7 with it,
     * the lower number being used when MIDI notes exist.
     */
    @Override
    public void onReceivedRecordPrepared(String accompanyKey, MidiNote[] midiNotes, MoodRecordProportion[] recordProportions, boolean shouldResetScoreHolder, NewLyricInfo lyricInfo, int voiceTimeMillis, int voiceStartTimeMillis, int voiceEndTimeMillis) {
        // Length of the voice window, shown as the maximum time; for example, a start of 60000 and
        // an end of 150000 give 90000 ms.
        final int timeLength = voiceEndTimeMillis - voiceStartTimeMillis;

        chorusMoodRecordActivity_lv_lyricForSing.setIndicatorProgressFormatter(new LyricView3.IndicatorProgressFormatter() {
            @Override
            public CharSequence format(int progressMillis) {
                return TimeFormat.formatDurationMillis(progressMillis - voiceStartTimeMillis);
            }
        });

        chorusMoodRecordActivity_slpb_recordProgress.config(timeLength, voiceTimeMillis, voiceTimeMillis + 5000);
        chorusMoodRecordActivity_slpb_recordProgress.setVisibility(View.VISIBLE);

        // Seeds the whole-second cache that onRecordProgressUpdated compares against, so the label
        // is not rewritten until the second changes.
        mPreProgressTimeNumber = voiceTimeMillis / 1000;
        chorusMoodRecordActivity_tv_recordProgress.setText(TimeFormat.formatDuration(mPreProgressTimeNumber));
        chorusMoodRecordActivity_tv_recordMax.setText(TimeFormat.formatDuration(timeLength / 1000));
        chorusMoodRecordActivity_ll_recordProgressArea.setVisibility(View.VISIBLE);

        chorusMoodRecordActivity_iv_recordPoint.setVisibility(View.INVISIBLE);

        ArrayList<NewLrcSentence> voiceRows = lyricInfo == null ? null : lyricInfo.getSentences();

        // The lamp counts down at most 5 seconds, one lamp per whole second before the first line.
        // Example: a first line at 12000 gives display 5000, 5 lamps and start offset 7000. A
        // first line at 3500 gives display 3500, 3 lamps and offset 0. A null first sentence
        // counts as time 0, which gives no lamps.
        if (voiceRows != null && voiceRows.size() > 0) {
            final NewLrcSentence firstLyricRow = voiceRows.get(0);
            final int firstRowTime = firstLyricRow == null ? 0 : firstLyricRow.getStartTime();

            final int displayTotalTime = Math.min(5000, firstRowTime);
            final int lampCount = Math.min(5, firstRowTime / 1000);

            chorusMoodRecordActivity_mlv_muteLamp.config(displayTotalTime, voiceTimeMillis, lampCount, firstRowTime > displayTotalTime ? (firstRowTime - displayTotalTime) : 0);
            chorusMoodRecordActivity_mlv_muteLamp.setVisibility(View.VISIBLE);
        }

        chorusMoodRecordActivity_iv_recordButton.setVisibility(View.GONE);
        chorusMoodRecordActivity_iv_chorusGuide.setVisibility(View.GONE);
        chorusMoodRecordActivity_ll_faceSticker.setVisibility(View.GONE);
        chorusMoodRecordActivity_lv_lyric.setVisibility(View.GONE);
        chorusMoodRecordActivity_cl_selectLyricArea.setVisibility(View.GONE);
        chorusMoodRecordActivity_lv_lyricForSing.updateProgress(0, true);
        chorusMoodRecordActivity_lv_lyricForSing.setVisibility(View.VISIBLE);
        // Touch scrolling of the singing lyric, which pauses recording, is enabled only without
        // video. With video the lyric is also made untouchable further below.
        if (mVideoHolder != null) {
            chorusMoodRecordActivity_lv_lyricForSing.setTouchScrollListener(null);
        } else {
            chorusMoodRecordActivity_lv_lyricForSing.setTouchScrollListener(mLyricTouchScrollListener);
        }

        chorusMoodRecordActivity_ll_bitRate.setVisibility(View.GONE);
        chorusMoodRecordActivity_iv_collect.setVisibility(View.GONE);

        chorusMoodRecordActivity_ll_recordControlArea.setVisibility(View.VISIBLE);
        // The feedback entry appears only for audio recording; with video the camera switch is
        // hidden instead.
        if (mVideoHolder == null) {
            chorusMoodRecordActivity_tv_feedback.setVisibility(View.VISIBLE);
        } else {
            chorusMoodRecordActivity_iv_cameraSwitch.setVisibility(View.GONE);
        }
        chorusMoodRecordActivity_iv_pauseOrResume.setImageResource(R.drawable.mood_btn_record_pause);
        chorusMoodRecordActivity_tv_scrollLyricResumeHint.setVisibility(View.GONE);

        // 初始化默认状态。
        if (shouldResetScoreHolder) {
            // On a fresh start, any resume countdown is cleared and the score holder resumes. The
            // singing lyric also returns to the strong, indicator-free mode that
            // onReceivedRecordPaused switches off.
            if (mVideoHolder != null) {
                mVideoHolder.dismissWillResumeTimeCountdown();
            }
            if (mScoreHolder != null) {
                mScoreHolder.resume();
            }
            chorusMoodRecordActivity_lv_lyricForSing.enableStrongMode(true);
            chorusMoodRecordActivity_lv_lyricForSing.enableRowIndicator(false);
            chorusMoodRecordActivity_lv_lyricForSing.enableScrollMatchRow(false);
            chorusMoodRecordActivity_lv_lyricForSing.enableMarkUsedLyric(true);
        }

        songsMoodRecordActivity_ll_uploadUser.setVisibility(View.GONE);

        // 重新配置位置
        final int layoutState;
        final View topArea;
        final View displayArea;
        if (mVideoHolder == null) {
            layoutState = midiNotes == null ? 4 : 3;

            chorusMoodRecordActivity_lv_lyricForSing.enableTouch(true);

            topArea = null;
            displayArea = null;
        } else {
            // With video, the switch-area button is hidden and the holder's control area moves to
            // state 2 for the whole take.
            layoutState = midiNotes == null ? 7 : 6;
            chorusMoodRecordActivity_ll_switchVideoArea.setVisibility(View.GONE);
            mVideoHolder.changeControlAreaState(2);

            chorusMoodRecordActivity_lv_lyricForSing.enableTouch(false);

            topArea = mVideoHolder.topArea;
            displayArea = mVideoHolder.displayArea;
        }

        // Without MIDI notes there is no score area. Any holder is removed, the translations
        // applied by onMidiBottomChanged are cleared and the presenter is told there is no score
        // area. In this branch the layout is applied on every call.
        if (midiNotes == null) {
            if (mScoreHolder != null) {
                mScoreHolder.remove();
                mScoreHolder = null;
            }
            chorusMoodRecordActivity_slpb_recordProgress.setTranslationY(0);
            chorusMoodRecordActivity_ll_recordProgressArea.setTranslationY(0);
            chorusMoodRecordActivity_slpb_recordProgress.setDrawBackground(true);
            chorusMoodRecordActivity_lv_lyricForSing.setTranslationY(0);
            chorusMoodRecordActivity_mlv_muteLamp.setTranslationY(0);
            mPresenter.setScoreAreaNone();

            getViewConfigurator().configViews(layoutState,
                    chorusMoodRecordActivity_lv_lyricForSing,
                    chorusMoodRecordActivity_mlv_muteLamp,
                    chorusMoodRecordActivity_ll_skip,
                    topArea,
                    displayArea,
                    null, null, null,
                    chorusMoodRecordActivity_ll_switchVideoArea,
                    1120,
                    900);
        } else {
            // Without video areas the lyric and lamp are never lifted, so any earlier translation
            // is cleared.
            if (topArea == null || displayArea == null) {
                chorusMoodRecordActivity_lv_lyricForSing.setTranslationY(0);
                chorusMoodRecordActivity_mlv_muteLamp.setTranslationY(0);
            }
            // The holder is created once per recording phase, and the layout is applied only at
            // that moment. Later prepares reuse it until onReceivedRecordReset or a note-less take
            // sets it back to null.
            if (mScoreHolder == null) {
                mScoreHolder = new MoodRecordScoreHolder(getLayoutInflater(), chorusMoodRecordActivity_sfl_content, false, true, new MoodRecordScoreHolder.MoodRecordScoreHolderListener() {
                    @Override
                    public void onMidiBottomChanged(int topY, int bottomY, int midY) {
                        View topArea = null;
                        View displayArea = null;
                        if (mVideoHolder != null) {
                            topArea = mVideoHolder.topArea;
                            displayArea = mVideoHolder.displayArea;
                        }
                        if (topArea != null && displayArea != null) {
                            // Where the middle line sits between top and bottom sets how far the
                            // lyric and lamp move up. Example: top 100, bottom 300 and mid 250
                            // give fMoveUp 0.75 and dMoveUp 0.25. With a 400 px top margin and 79
                            // dp = 237 px at 3x density, both views shift by -0.25 × 163 = -40.75
                            // px.
                            final float fMoveUp = (midY - topY) * 1.0f / (bottomY - topY);
                            final float dMoveUp = 1.0f - fMoveUp;
                            ViewGroup.LayoutParams lyricViewLayoutParams = chorusMoodRecordActivity_lv_lyricForSing.getLayoutParams();
                            if (lyricViewLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                                final int lyricTopMargin = ((ViewGroup.MarginLayoutParams) lyricViewLayoutParams).topMargin;
                                float translationY = -dMoveUp * (lyricTopMargin - mDipPxConversion.dip2Px(79));
                                chorusMoodRecordActivity_lv_lyricForSing.setTranslationY(translationY);
                                chorusMoodRecordActivity_mlv_muteLamp.setTranslationY(translationY);
                            }
                        }
                        // Places the progress bar so its bottom edge sits on midY, with the time
                        // labels starting at midY just below it. This runs with or without video.
                        chorusMoodRecordActivity_slpb_recordProgress.setTranslationY(midY - chorusMoodRecordActivity_slpb_recordProgress.getHeight());
                        chorusMoodRecordActivity_ll_recordProgressArea.setTranslationY(midY);
                    }

                    @Override
                    public void onExpandStatusChanged(boolean expanded, boolean isManual) {
                        // A manual toggle closes the low-volume popup. The presenter then learns
                        // the new state, and the bar draws its own background only while the score
                        // area is shrunk.
                        if (isManual) {
                            onReceivedDismissLowVolumeHintInstructions(false);
                        }
                        if (expanded) {
                            mPresenter.setScoreAreaExpand(mVideoHolder != null);
                            chorusMoodRecordActivity_slpb_recordProgress.setDrawBackground(false);
                        } else {
                            mPresenter.setScoreAreaShrink(mVideoHolder != null);
                            chorusMoodRecordActivity_slpb_recordProgress.setDrawBackground(true);
                        }
                    }
                });
                mScoreHolder.add();
                getViewConfigurator().configViews(layoutState,
                        chorusMoodRecordActivity_lv_lyricForSing,
                        chorusMoodRecordActivity_mlv_muteLamp,
                        chorusMoodRecordActivity_ll_skip,
                        topArea,
                        displayArea,
                        null, null, null,
                        chorusMoodRecordActivity_ll_switchVideoArea,
                        1120,
                        900);
            }
            // init runs on every prepare with the new notes and proportions, and
            // shouldResetScoreHolder is passed through. The chorus label restarts at 0.
            mScoreHolder.init(midiNotes, recordProportions, 0, accompanyKey, shouldResetScoreHolder);
            if (chorusMoodRecordActivity_tv_chorusScore != null) {
                chorusMoodRecordActivity_tv_chorusScore.setText(chorusMoodRecordActivity_tv_chorusScore.getContext().getString(R.string.mood_chorus_record_score_format, 0));
            }
        }
        // While recording, the headset hint is anchored to the stop button; reset and initViews
        // pass null and false instead.
        getViewConfigurator().configChorusHeadsetHint(chorusMoodRecordActivity_ll_stop, chorusMoodRecordActivity_ll_recordHeadsetHint, true, 1120, 900);
    }

    /**
     * The skip panel slides in only for audio recording, and only when the skip begin is positive
     * and later than both skipMillisEnd and the current voice time. Example: begin 30000, end 0
     * and voice 2000 show it and set mCanSkipTime to 30000. If any condition fails, 0 is stored,
     * which disables the auto-hide in onRecordProgressUpdated.
     */
    @Override
    public void onReceivedRecordStarted(int skipMillisBegin, int skipMillisEnd, int voiceTimeMillis) {
        chorusMoodRecordActivity_iv_recordPoint.setVisibility(View.VISIBLE);
        if (skipMillisBegin > 0 && skipMillisBegin > skipMillisEnd && skipMillisBegin > voiceTimeMillis && mVideoHolder == null) {
            mCanSkipTime = skipMillisBegin;
            showSkipTranslateInAnim();
        } else {
            mCanSkipTime = 0;
        }
    }

    /**
     * Prepares to continue after a pause. With video, the holder just returns to its recording
     * control state and clears its countdown. Without video, the lamp counts in over the lead time
     * and the singing lyric jumps to resumeTimeMillis in strong mode. The score holder seeks to
     * voiceTimeMillis, and the label takes recordPointScore unless it is -1.
     */
    @Override
    public void onReceivedRecordWillResume(int lampBeginTimeMillis, int resumeTimeMillis, int voiceTimeMillis, int recordPointScore) {
        // Reset so that the first countdown update always differs from it and is shown.
        recordWillResumeCountdownTimeSeconds = 0;

        chorusMoodRecordActivity_iv_pauseOrResume.setImageResource((R.drawable.mood_btn_record_pause));

        if (mVideoHolder != null) {
            mVideoHolder.changeControlAreaState(2);
            mVideoHolder.dismissWillResumeTimeCountdown();
        } else {
            // One lamp per whole second of lead time, at most 5, with the countdown covering only
            // the last lampCount seconds. Example: lampBegin 10000 and resume 17500 give total
            // 7500, 5 lamps, display 5000, starting at 12500. A lead time under 1000 ms gives no
            // lamps and skips config.
            final int totalTimeMillis = resumeTimeMillis - lampBeginTimeMillis;
            final int lampCount = Math.min(5, totalTimeMillis / 1000);
            final int displayTotalTime = Math.min(lampCount * 1000, totalTimeMillis);

            if (lampCount > 0) {
                chorusMoodRecordActivity_mlv_muteLamp.config(displayTotalTime, lampBeginTimeMillis, lampCount, totalTimeMillis > displayTotalTime ? (lampBeginTimeMillis + (totalTimeMillis - displayTotalTime)) : lampBeginTimeMillis);
                chorusMoodRecordActivity_mlv_muteLamp.setVisibility(View.VISIBLE);
            }
            chorusMoodRecordActivity_mlv_muteLamp.setVisibility(View.VISIBLE);

            chorusMoodRecordActivity_lv_lyricForSing.enableStrongMode(true);
            chorusMoodRecordActivity_lv_lyricForSing.enableRowIndicator(false);
            chorusMoodRecordActivity_lv_lyricForSing.enableScrollMatchRow(false);
            chorusMoodRecordActivity_lv_lyricForSing.enableMarkUsedLyric(true);
            chorusMoodRecordActivity_lv_lyricForSing.updateProgress(resumeTimeMillis, true);
            chorusMoodRecordActivity_tv_scrollLyricResumeHint.setVisibility(View.GONE);

            if (mScoreHolder != null) {
                mScoreHolder.seekPointScore(voiceTimeMillis);
                if (recordPointScore != -1 && chorusMoodRecordActivity_tv_chorusScore != null) {
                    chorusMoodRecordActivity_tv_chorusScore.setText(chorusMoodRecordActivity_tv_chorusScore.getContext().getString(R.string.mood_chorus_record_score_format, recordPointScore));
                }
                mScoreHolder.resume();
            }

            // Runs both the real-time bar update and the coarse label and skip check at once, so
            // the UI matches the resume point before playback reports progress.
            onRecordProgressUpdated(voiceTimeMillis, true);
            onRecordProgressUpdated(voiceTimeMillis, false);
        }
    }

    /**
     * With video, a whole-second countdown is shown, rounded up and refreshed only when the number
     * changes; voice 8000 and resume 5500 give ceil(2.5) = 3. Without video, the lamp simply
     * tracks resumeTimeMillis.
     */
    @Override
    public void onReceivedRecordResumeTimeCountdownUpdated(int resumeTimeMillis, int lampBeginTimeMillis, int voiceTimeMillis) {
        if (mVideoHolder != null) {
            int seconds = (int) Math.ceil((voiceTimeMillis - resumeTimeMillis) / 1000f);
            if (seconds != recordWillResumeCountdownTimeSeconds) {
                recordWillResumeCountdownTimeSeconds = seconds;
                mVideoHolder.showWillResumeTimeCountdown(seconds);
            }
        } else {
            chorusMoodRecordActivity_mlv_muteLamp.setProgress(resumeTimeMillis);
        }
    }

    /**
     * The recording dot returns. Only the video path clears the countdown and resumes the score
     * holder here; the audio path already resumed it in onReceivedRecordWillResume.
     */
    @Override
    public void onReceivedRecordResumed() {
        chorusMoodRecordActivity_iv_recordPoint.setVisibility(View.VISIBLE);
        if (mVideoHolder != null) {
            mVideoHolder.dismissWillResumeTimeCountdown();

            if (mScoreHolder != null) {
                mScoreHolder.resume();
            }
        }
    }

    /**
     * Pausing hides the recording dot. With video, the holder shows its paused control state.
     * Without video, the lamp is hidden and the lyric becomes a free-scroll row picker with
     * indicator and match-row scrolling. The resume hint appears and the skip panel snaps out
     * without animation.
     */
    @Override
    public void onReceivedRecordPaused() {
        chorusMoodRecordActivity_iv_recordPoint.setVisibility(View.INVISIBLE);
        if (mVideoHolder != null) {
            mVideoHolder.dismissWillResumeTimeCountdown();
            mVideoHolder.changeControlAreaState(1);
            chorusMoodRecordActivity_iv_pauseOrResume.setImageResource((R.drawable.mood_start_shooting));
        } else {
            chorusMoodRecordActivity_mlv_muteLamp.setVisibility(View.GONE);
            chorusMoodRecordActivity_iv_pauseOrResume.setImageResource(R.drawable.mood_mode_audio_start);

            if (mScoreHolder != null) {
                mScoreHolder.pause();
            }

            chorusMoodRecordActivity_lv_lyricForSing.enableStrongMode(false);
            chorusMoodRecordActivity_lv_lyricForSing.enableRowIndicator(true);
            chorusMoodRecordActivity_lv_lyricForSing.enableScrollMatchRow(true);
            chorusMoodRecordActivity_lv_lyricForSing.enableMarkUsedLyric(false);
            chorusMoodRecordActivity_tv_scrollLyricResumeHint.setVisibility(View.VISIBLE);

            showSkipTranslateOutAnim(false);
        }
        if (mScoreHolder != null) {
            mScoreHolder.pause();
        }
    }

    /**
     * Returns from recording to the selection phase. The score holder is removed and dropped,
     * recording controls and overlays are hidden, and the bit-rate badge and uploader row return
     * when present. The skip panel snaps out, and every hint popup closes without animation.
     */
    @Override
    public void onReceivedRecordReset(boolean hasBitRate, AccompanyUploadUserEntity userEntity, boolean hasNormalLyric) {
        chorusMoodRecordActivity_iv_recordButton.setVisibility(View.VISIBLE);
        chorusMoodRecordActivity_iv_chorusGuide.setVisibility(View.VISIBLE);
        chorusMoodRecordActivity_slpb_recordProgress.setProgress(0);
        chorusMoodRecordActivity_slpb_recordProgress.setVisibility(View.GONE);
        chorusMoodRecordActivity_ll_recordProgressArea.setVisibility(View.GONE);
        if (mScoreHolder != null) {
            mScoreHolder.remove();
        }
        mScoreHolder = null;
        chorusMoodRecordActivity_ll_recordControlArea.setVisibility(View.GONE);

        chorusMoodRecordActivity_tv_feedback.setVisibility(View.INVISIBLE);
        chorusMoodRecordActivity_tv_scrollLyricResumeHint.setVisibility(View.GONE);
        if (mVideoHolder != null) {
            chorusMoodRecordActivity_iv_cameraSwitch.setVisibility(View.VISIBLE);
        }
        chorusMoodRecordActivity_ll_recordHeadsetHint.setTranslationY(0);
        chorusMoodRecordActivity_mlv_muteLamp.setVisibility(View.GONE);

        if (hasBitRate) {
            chorusMoodRecordActivity_ll_bitRate.setVisibility(View.VISIBLE);
        }

        if (userEntity != null) {
            songsMoodRecordActivity_ll_uploadUser.setVisibility(View.VISIBLE);
        }

        resetSkipTranslate();

        // Layout is state 10 with video, 2 with normal lyrics and 1 otherwise. The video branch
        // also clears the countdown and returns the holder's control area to state 0.
        final int layoutState;
        final View topArea;
        final View displayArea;
        if (mVideoHolder != null) {
            topArea = mVideoHolder.topArea;
            displayArea = mVideoHolder.displayArea;
            mVideoHolder.dismissWillResumeTimeCountdown();
            mVideoHolder.changeControlAreaState(0);
            chorusMoodRecordActivity_ll_switchVideoArea.setVisibility(View.VISIBLE);
            // Face stickers reappear only if the holder's control area is not being kept hidden
            // because the camera is closed.
            chorusMoodRecordActivity_ll_faceSticker.setVisibility(mVideoHolder.isAlwaysHideControlArea() ? View.GONE : View.VISIBLE);
            layoutState = 10;
        } else if (hasNormalLyric) {
            topArea = null;
            displayArea = null;
            layoutState = 2;
        } else {
            topArea = null;
            displayArea = null;
            layoutState = 1;
        }

        getViewConfigurator().configViews(layoutState,
                chorusMoodRecordActivity_lv_lyric,
                chorusMoodRecordActivity_mlv_muteLamp,
                chorusMoodRecordActivity_ll_skip,
                topArea,
                displayArea,
                null, null, null,
                chorusMoodRecordActivity_ll_switchVideoArea,
                1120,
                900);

        // The selection lyric returns and the singing lyric is hidden and rewound to 0. The
        // singing lyric is put back into strong mode with its scroll listener removed, so the next
        // prepare starts from a known state.
        chorusMoodRecordActivity_lv_lyric.setVisibility(View.VISIBLE);
        chorusMoodRecordActivity_cl_selectLyricArea.setVisibility(hasNormalLyric ? View.VISIBLE : View.GONE);
        chorusMoodRecordActivity_lv_lyricForSing.setVisibility(View.GONE);
        chorusMoodRecordActivity_lv_lyricForSing.updateProgress(0, false);
        chorusMoodRecordActivity_lv_lyricForSing.enableStrongMode(true);
        chorusMoodRecordActivity_lv_lyricForSing.enableRowIndicator(false);
        chorusMoodRecordActivity_lv_lyricForSing.enableScrollMatchRow(false);
        chorusMoodRecordActivity_lv_lyricForSing.enableMarkUsedLyric(true);
        chorusMoodRecordActivity_lv_lyricForSing.setTouchScrollListener(null);

        showSkipTranslateOutAnim(false);
        onReceivedDismissGuideSingHintInstructions(false);
        onReceivedDismissLowVolumeHintInstructions(false);
        onReceivedDismissAutoSupplementHintInstructions(false);
        getViewConfigurator().configChorusHeadsetHint(null, chorusMoodRecordActivity_ll_recordHeadsetHint, false, 1120, 900);
    }

    /**
     * Real-time updates feed the bar directly. The other updates refresh the whole-second label,
     * rewritten only on change (12999 gives 12, 13000 gives 13), and hide the skip panel once the
     * voice time reaches mCanSkipTime. Calls after that point do nothing further, because
     * showSkipTranslateOutAnim returns once the panel is out or leaving.
     */
    @Override
    public void onRecordProgressUpdated(int voiceTimeMillis, boolean isRealTime) {
        if (isRealTime) {
            chorusMoodRecordActivity_slpb_recordProgress.setProgress(voiceTimeMillis);
        } else {
            final int time = voiceTimeMillis / 1000;
            if (time != mPreProgressTimeNumber) {
                mPreProgressTimeNumber = time;
                chorusMoodRecordActivity_tv_recordProgress.setText(TimeFormat.formatDuration(time));
            }
            if (mCanSkipTime > 0 && voiceTimeMillis >= mCanSkipTime) {
                showSkipTranslateOutAnim(true);
            }
        }
    }

    /**
     * Accompaniment progress drives the lamp and the singing lyric's scroll position, which are
     * separate from the voice progress above.
     */
    @Override
    public void onRecordAccompanyProgressUpdated(int voiceTimeMillis) {
        chorusMoodRecordActivity_mlv_muteLamp.setProgress(voiceTimeMillis);
        chorusMoodRecordActivity_lv_lyricForSing.updateProgress(voiceTimeMillis, false);
    }

    /**
     * Closes any open dialog first, then wraps a new reverberation dialog in DialogHint and shows
     * it. Both references are kept for the close method.
     */
    @Override
    public void onReceivedOpenReverberationDialogInstructions(boolean needHeadset, boolean hasHeadphone, MoodRecordAudioConsole audioConsole, HeadsetStatusBroadcastReceiver headsetStatusBroadcastReceiver, MoodChorusReverberationDialog.MoodChorusReverberationDialogListener listener) {
        onReceivedCloseReverberationDialogInstructions();

        mReverberationDialog = MoodChorusReverberationDialog.make(this, audioConsole, headsetStatusBroadcastReceiver, needHeadset, hasHeadphone, listener);
        mRecordTuneDialogWithManage = DialogHint.make(mReverberationDialog);
        mRecordTuneDialogWithManage.show();
    }

    /**
     * The references are cleared only when the dialog was showing at the time of the call.
     */
    @Override
    public void onReceivedCloseReverberationDialogInstructions() {
        DialogHint nowDialog = mRecordTuneDialogWithManage;
        if (nowDialog != null && nowDialog.isShowing()) {
            nowDialog.dismiss();
            mRecordTuneDialogWithManage = null;
            mReverberationDialog = null;
        }
    }

    /**
     * Only the icon and text resources are read; the boolean flags passed in are not used here.
     */
    @Override
    public void onReceivedHeadsetStatusChanged(boolean isMicrophoneLift, boolean isHeadsetPlugged, boolean hasMicrophone, boolean hasHeadphone, boolean hasMonitoringPermission, int resIdIcon, int resIdDesc) {
        chorusMoodRecordActivity_iv_recordHeadsetHintIcon.setImageResource(resIdIcon);
        chorusMoodRecordActivity_tv_recordHeadsetHintDesc.setText(resIdDesc);
        chorusMoodRecordActivity_ll_recordHeadsetHint.setVisibility(View.VISIBLE);
    }

    /**
     * The low-volume popup is anchored to the volume button and the auto-supplement popup to the
     * stop button. Showing, dismissing and animating them are done by base-class helpers.
     */
    @Override
    public void onReceivedShowLowVolumeHintInstructions(int resIdHintDesc) {
        showLowVolumePopup(chorusMoodRecordActivity_ll_volume, resIdHintDesc);
    }

    @Override
    public void onReceivedDismissLowVolumeHintInstructions(boolean withAnim) {
        dismissLowVolumePopup(withAnim);
    }

    /**
     * Same guard as a manual tap: no resume while the singing lyric is still moving. The row the
     * user scrolled to goes to the presenter.
     */
    @Override
    public void onReceivedAutoResumeRecord() {
        if (!chorusMoodRecordActivity_lv_lyricForSing.isDragging() && !chorusMoodRecordActivity_lv_lyricForSing.isFlinging()) {
            mPresenter.pauseOrResumeRecord(chorusMoodRecordActivity_lv_lyricForSing.getCurrentScrolledToRowIndex());
        }
    }

    @Override
    public void onReceivedShowAutoSupplementHintInstructions() {
        showAutoSupplementPopup(chorusMoodRecordActivity_ll_stop);
    }

    @Override
    public void onReceivedDismissAutoSupplementHintInstructions(boolean withAnim) {
        dismissAutoSupplementPopup(withAnim);
    }

    /**
     * Expands the headset hint text by sliding the hint container in from the right. The text
     * width is known only after layout, so at width 0 the slide waits for a global layout pass.
     * isWaitingShowHeadsetHint lets a later show or dismiss cancel that wait; the listener then
     * removes itself on its next callback.
     */
    @Override
    public void onReceivedShowHeadsetHint() {
        pauseCurrentHeadsetHintAnimator();
        chorusMoodRecordActivity_tv_recordHeadsetHintDesc.setVisibility(View.VISIBLE);
        int wordWidth = chorusMoodRecordActivity_tv_recordHeadsetHintDesc.getWidth();
        if (wordWidth <= 0) {
            isWaitingShowHeadsetHint = true;
            chorusMoodRecordActivity_tv_recordHeadsetHintDesc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!isWaitingShowHeadsetHint) {
                        chorusMoodRecordActivity_tv_recordHeadsetHintDesc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        return;
                    }

                    final int wordWidth = chorusMoodRecordActivity_tv_recordHeadsetHintDesc.getWidth();
                    if (wordWidth > 0) {
                        chorusMoodRecordActivity_tv_recordHeadsetHintDesc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        showHeadsetHint(chorusMoodRecordActivity_tv_recordHeadsetHintDesc.getWidth());
                    }
                }
            });
        } else {
            showHeadsetHint(wordWidth);
        }
    }

    /**
     * Without a measured width there is nothing to animate, so the text is simply hidden.
     */
    @Override
    public void onReceivedDismissHeadsetHint() {
        pauseCurrentHeadsetHintAnimator();
        int wordWidth = chorusMoodRecordActivity_tv_recordHeadsetHintDesc.getWidth();
        if (wordWidth <= 0) {
            chorusMoodRecordActivity_tv_recordHeadsetHintDesc.setVisibility(View.GONE);
        } else {
            dismissHeadsetHint(wordWidth);
        }
    }

    /**
     * High shows white text with the badge icon, and Normal shows coloured text without it. Any
     * other value, including null and Old, hides the whole badge.
     */
    @Override
    public void onReceivedAudioTypeChanged(AccompanyUtils.AccompanyAudioType audioType) {
        if (audioType == AccompanyUtils.AccompanyAudioType.High) {
            chorusMoodRecordActivity_tv_bitRate.setText(R.string.accompany_audio_rate_high);
            chorusMoodRecordActivity_tv_bitRate.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            chorusMoodRecordActivity_iv_bitRate.setVisibility(View.VISIBLE);
            chorusMoodRecordActivity_ll_bitRate.setVisibility(View.VISIBLE);
        } else if (audioType == AccompanyUtils.AccompanyAudioType.Normal) {
            chorusMoodRecordActivity_tv_bitRate.setText(R.string.accompany_audio_rate_normal);
            chorusMoodRecordActivity_tv_bitRate.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_ff583c, null));
            chorusMoodRecordActivity_iv_bitRate.setVisibility(View.GONE);
            chorusMoodRecordActivity_ll_bitRate.setVisibility(View.VISIBLE);
        } else {
            chorusMoodRecordActivity_ll_bitRate.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onInitFuture() {
        super.onInitFuture();
        supportStatusBar(true);
    }

    /**
     * Binds every view, points all tappable views at one shared click listener and applies the
     * first layout helpers. The selection lyric starts touchable with the self part selected. The
     * singing lyric starts in mode 5 with a row indicator progress.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_mood_record_chorus);

        chorusMoodRecordActivity_fl_root = (FrameLayout) findViewById(R.id.chorusMoodRecordActivity_fl_root);
        chorusMoodRecordActivity_sfl_content = (StateFrameLayout) findViewById(R.id.chorusMoodRecordActivity_sfl_content);
        supportTitleView(chorusMoodRecordActivity_sfl_content, true);
        // Retry goes back to state 1 before the presenter restarts initialization.
        chorusMoodRecordActivity_sfl_content.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                chorusMoodRecordActivity_sfl_content.setState(1);
                mPresenter.retryInit();
            }
        });
        chorusMoodRecordActivity_fl_close = (FrameLayout) findViewById(R.id.chorusMoodRecordActivity_fl_close);
        supportTitleView(chorusMoodRecordActivity_fl_close, true);
        chorusMoodRecordActivity_cl_titleArea = (ConstraintLayout) findViewById(R.id.chorusMoodRecordActivity_cl_titleArea);
        chorusMoodRecordActivity_rl_titleArea = (RelativeLayout) findViewById(R.id.chorusMoodRecordActivity_rl_titleArea);
        chorusMoodRecordActivity_tv_title = (TextView) findViewById(R.id.chorusMoodRecordActivity_tv_title);
        chorusMoodRecordActivity_tv_recordProgress = (TextView) findViewById(R.id.chorusMoodRecordActivity_tv_recordProgress);
        chorusMoodRecordActivity_tv_recordMax = (TextView) findViewById(R.id.chorusMoodRecordActivity_tv_recordMax);
        chorusMoodRecordActivity_tv_bitRate = (TextView) findViewById(R.id.chorusMoodRecordActivity_tv_bitRate);
        chorusMoodRecordActivity_ll_bitRate = (LinearLayout) findViewById(R.id.chorusMoodRecordActivity_ll_bitRate);
        chorusMoodRecordActivity_iv_bitRate = (ImageView) findViewById(R.id.chorusMoodRecordActivity_iv_bitRate);
        chorusMoodRecordActivity_ll_switchVideoArea = (LinearLayout) findViewById(R.id.chorusMoodRecordActivity_ll_switchVideoArea);
        chorusMoodRecordActivity_cl_selectLyricArea = (ConstraintLayout) findViewById(R.id.chorusMoodRecordActivity_cl_selectLyricArea);
        chorusMoodRecordActivity_v_selfSing = findViewById(R.id.chorusMoodRecordActivity_v_selfSing);
        chorusMoodRecordActivity_v_chorusSing = findViewById(R.id.chorusMoodRecordActivity_v_chorusSing);
        chorusMoodRecordActivity_iv_selfSingSelfAvatar = (ImageView) findViewById(R.id.chorusMoodRecordActivity_iv_selfSingSelfAvatar);
        chorusMoodRecordActivity_tv_selectLyricSelf = (TextView) findViewById(R.id.chorusMoodRecordActivity_tv_selectLyricSelf);
        chorusMoodRecordActivity_iv_chorusSingSelfAvatar = (ImageView) findViewById(R.id.chorusMoodRecordActivity_iv_chorusSingSelfAvatar);
        chorusMoodRecordActivity_iv_chorusSingOtherAvatar = (ImageView) findViewById(R.id.chorusMoodRecordActivity_iv_chorusSingOtherAvatar);
        chorusMoodRecordActivity_tv_selectLyricChorus = (TextView) findViewById(R.id.chorusMoodRecordActivity_tv_selectLyricChorus);
        chorusMoodRecordActivity_iv_recordPoint = (ImageView) findViewById(R.id.chorusMoodRecordActivity_iv_recordPoint);
        chorusMoodRecordActivity_iv_collect = (ImageView) findViewById(R.id.chorusMoodRecordActivity_iv_collect);
        chorusMoodRecordActivity_iv_cameraSwitch = (ImageView) findViewById(R.id.chorusMoodRecordActivity_iv_cameraSwitch);
        chorusMoodRecordActivity_ll_recordProgressArea = (LinearLayout) findViewById(R.id.chorusMoodRecordActivity_ll_recordProgressArea);
        chorusMoodRecordActivity_slpb_recordProgress = (SimpleLineProgressBar) findViewById(R.id.chorusMoodRecordActivity_slpb_recordProgress);
        chorusMoodRecordActivity_lv_lyric = (LyricView3ExtendChorus) findViewById(R.id.chorusMoodRecordActivity_lv_lyric);
        chorusMoodRecordActivity_lv_lyric.setItemDecoration(new MoodRecordLyricViewDecoration());
        chorusMoodRecordActivity_lv_lyric.enableTouch(true);
        chorusMoodRecordActivity_lv_lyric.setSelectSource();
        chorusMoodRecordActivity_lv_lyricForSing = (LyricView3ExtendChorus) findViewById(R.id.chorusMoodRecordActivity_lv_lyricForSing);
        chorusMoodRecordActivity_lv_lyricForSing.setItemDecoration(new MoodRecordLyricViewDecoration());
        chorusMoodRecordActivity_lv_lyricForSing.setMode(5);
        chorusMoodRecordActivity_lv_lyricForSing.enableRowIndicatorProgress(true);
        chorusMoodRecordActivity_ll_skip = (LinearLayout) findViewById(R.id.chorusMoodRecordActivity_ll_skip);
        chorusMoodRecordActivity_fl_hideSkip = (FrameLayout) findViewById(R.id.chorusMoodRecordActivity_fl_hideSkip);
        chorusMoodRecordActivity_tv_skip = (TextView) findViewById(R.id.chorusMoodRecordActivity_tv_skip);
        chorusMoodRecordActivity_fl_hideSkip.setOnClickListener(mClickListener);
        chorusMoodRecordActivity_tv_skip.setOnClickListener(mClickListener);
        chorusMoodRecordActivity_rl_bottomArea = (RelativeLayout) findViewById(R.id.chorusMoodRecordActivity_rl_bottomArea);
        chorusMoodRecordActivity_tv_scrollLyricResumeHint = (TextView) findViewById(R.id.chorusMoodRecordActivity_tv_scrollLyricResumeHint);
        chorusMoodRecordActivity_tv_resourceProgress = (TextView) findViewById(R.id.chorusMoodRecordActivity_tv_resourceProgress);
        chorusMoodRecordActivity_tv_downloadingAccompanyHint = (TextView) findViewById(R.id.chorusMoodRecordActivity_tv_downloadingAccompanyHint);
        chorusMoodRecordActivity_scpb_downloadingResourceProgress = (SimpleCircleProgressBar) findViewById(R.id.chorusMoodRecordActivity_scpb_downloadingResourceProgress);
        chorusMoodRecordActivity_iv_recordButton = (ImageView) findViewById(R.id.chorusMoodRecordActivity_iv_recordButton);
        chorusMoodRecordActivity_iv_chorusGuide = (ImageView) findViewById(R.id.chorusMoodRecordActivity_iv_chorusGuide);
        chorusMoodRecordActivity_ll_faceSticker = (LinearLayout) findViewById(R.id.chorusMoodRecordActivity_ll_faceSticker);
        chorusMoodRecordActivity_ll_recordHeadsetHint = (LinearLayout) findViewById(R.id.chorusMoodRecordActivity_ll_recordHeadsetHint);
        chorusMoodRecordActivity_iv_recordHeadsetHintIcon = (ImageView) findViewById(R.id.chorusMoodRecordActivity_iv_recordHeadsetHintIcon);
        chorusMoodRecordActivity_tv_recordHeadsetHintDesc = (TextView) findViewById(R.id.chorusMoodRecordActivity_tv_recordHeadsetHintDesc);
        chorusMoodRecordActivity_ll_recordControlArea = (LinearLayout) findViewById(R.id.chorusMoodRecordActivity_ll_recordControlArea);
        chorusMoodRecordActivity_fl_pauseOrResume = (FrameLayout) findViewById(R.id.chorusMoodRecordActivity_fl_pauseOrResume);
        chorusMoodRecordActivity_iv_pauseOrResume = (ImageView) findViewById(R.id.chorusMoodRecordActivity_iv_pauseOrResume);
        chorusMoodRecordActivity_ll_rerecord = (LinearLayout) findViewById(R.id.chorusMoodRecordActivity_ll_rerecord);
        chorusMoodRecordActivity_ll_volume = (LinearLayout) findViewById(R.id.chorusMoodRecordActivity_ll_volume);
        chorusMoodRecordActivity_ll_stop = (LinearLayout) findViewById(R.id.chorusMoodRecordActivity_ll_stop);

        songsMoodRecordActivity_ll_uploadUser = (LinearLayout) findViewById(R.id.songsMoodRecordActivity_ll_uploadUser);
        songsMoodRecordActivity_iv_uploadUserAvatar = (ImageView) findViewById(R.id.songsMoodRecordActivity_iv_uploadUserAvatar);
        songsMoodRecordActivity_tv_uploadUserName = (TextView) findViewById(R.id.songsMoodRecordActivity_tv_uploadUserName);

        chorusMoodRecordActivity_tv_feedback = (BaseTextView) findViewById(R.id.chorusMoodRecordActivity_tv_feedback);
        chorusMoodRecordActivity_tv_chorusScore = (BaseTextView) findViewById(R.id.chorusMoodRecordActivity_tv_chorusScore);

        chorusMoodRecordActivity_ll_guide = (LinearLayout) findViewById(R.id.chorusMoodRecordActivity_ll_guide);
        chorusMoodRecordActivity_iv_guide = (ImageView) findViewById(R.id.chorusMoodRecordActivity_iv_guide);
        chorusMoodRecordActivity_tv_guide = (BaseTextView) findViewById(R.id.chorusMoodRecordActivity_tv_guide);

        getViewConfigurator().configBottomBarLayout(chorusMoodRecordActivity_ll_recordControlArea, null, null, chorusMoodRecordActivity_tv_scrollLyricResumeHint, null);

        chorusMoodRecordActivity_tv_downloadingLyricHint = (TextView) findViewById(R.id.chorusMoodRecordActivity_tv_downloadingLyricHint);
        chorusMoodRecordActivity_mlv_muteLamp = (MuteLampView) findViewById(R.id.chorusMoodRecordActivity_mlv_muteLamp);
        // If the font asset cannot be loaded, the exception is ignored and the label keeps its
        // default typeface.
        try {
            Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Kelson Sans Bold.ttf");
            chorusMoodRecordActivity_tv_resourceProgress.setTypeface(typeFace);
        } catch (Exception e) {
        }

        chorusMoodRecordActivity_iv_cameraSwitch.setOnClickListener(mClickListener);
        chorusMoodRecordActivity_ll_switchVideoArea.setOnClickListener(mClickListener);
        chorusMoodRecordActivity_v_selfSing.setOnClickListener(mClickListener);
        chorusMoodRecordActivity_v_chorusSing.setOnClickListener(mClickListener);
        chorusMoodRecordActivity_ll_bitRate.setOnClickListener(mClickListener);

        chorusMoodRecordActivity_fl_close.setOnClickListener(mClickListener);
        chorusMoodRecordActivity_iv_recordButton.setOnClickListener(mClickListener);
        chorusMoodRecordActivity_iv_chorusGuide.setOnClickListener(mClickListener);
        chorusMoodRecordActivity_fl_pauseOrResume.setOnClickListener(mClickListener);
        chorusMoodRecordActivity_ll_rerecord.setOnClickListener(mClickListener);
        chorusMoodRecordActivity_ll_volume.setOnClickListener(mClickListener);
        chorusMoodRecordActivity_ll_stop.setOnClickListener(mClickListener);
        chorusMoodRecordActivity_ll_faceSticker.setOnClickListener(mClickListener);
        chorusMoodRecordActivity_ll_recordHeadsetHint.setOnClickListener(mClickListener);
        chorusMoodRecordActivity_lv_lyricForSing.setOnClickListener(mClickListener);

        chorusMoodRecordActivity_tv_feedback.setOnClickListener(mClickListener);
        chorusMoodRecordActivity_ll_guide.setOnClickListener(mClickListener);

        // The headset hint starts detached from the stop button, the same setup a reset applies.
        getViewConfigurator().configChorusHeadsetHint(null, chorusMoodRecordActivity_ll_recordHeadsetHint, false, 1120, 900);
    }

    /**
     * Left empty: the data arrives through presenter callbacks rather than being read here.
     */
    @Override
    protected void initData() {

    }

    /**
     * The filter name animates only when a filter is given and the video holder exists.
     */
    @Override
    public void onReceivedSelectingFilterChanged(MoodVideoFilterEntity filterEntity) {
        if (filterEntity != null && mVideoHolder != null) {
            mVideoHolder.animationFilterName(filterEntity.nameStringRes);
        }
    }

    /**
     * Moves the chorus video loading indicator to match which side shows the user's own video.
     */
    @Override
    public void onReceivedVideoAreaSwitched(boolean isSelfLeft) {
        if (mVideoHolder != null) {
            mVideoHolder.switchChorusVideoLoadingGravity(isSelfLeft);
        }
    }

    @Override
    public void onReceivedShowSelectLyricHintPopup() {
        showMoodRecordSelectLyricPopup(chorusMoodRecordActivity_lv_lyric, chorusMoodRecordActivity_lv_lyric.provideSelectIconCenterX());
    }

    /**
     * While a video parameter dialog is open, the holder's control area is in state 2; closing
     * restores state 1 during singing and 0 otherwise. The selection lyric is hidden only for a
     * non-video dialog, and shown again only when not singing.
     */
    @Override
    protected void onReceivedVideoParamDialogOpened(boolean videoMode) {
        if (mVideoHolder != null) {
            mVideoHolder.changeControlAreaState(2);
        }
        if (!videoMode) {
            chorusMoodRecordActivity_lv_lyric.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onReceivedVideoParamDialogClosed(boolean isSinging) {
        if (mVideoHolder != null) {
            mVideoHolder.changeControlAreaState(isSinging ? 1 : 0);
        }
        if (!isSinging) {
            chorusMoodRecordActivity_lv_lyric.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Styles the guide toggle. When disabled, the toggle is dimmed to 0.2 alpha with the off icon.
     * When enabled, it returns to full alpha and uses the off (0), on (1) or smart (2) styling;
     * any other mode changes only the alpha. Modes 0 and 1 clear the gradient shader left by mode
     * 2, since a shader on the paint takes the place of the text colour when drawing.
     */
    @Override
    public void onReceivedOriginalSingStatusChanged(boolean enabled, int currentGuideMode) {
        if (enabled) {
            chorusMoodRecordActivity_ll_guide.setAlpha(1f);
            switch (currentGuideMode) {
                case 0:
                    chorusMoodRecordActivity_iv_guide.setImageResource(R.drawable.mood_recording_public_guide_off);
                    chorusMoodRecordActivity_tv_guide.getPaint().setShader(null);
                    chorusMoodRecordActivity_tv_guide.setTextColor(getResources().getColor(R.color.yc_white_50));
                    chorusMoodRecordActivity_tv_guide.setText(R.string.original_sing);
                    break;

                case 1:
                    chorusMoodRecordActivity_iv_guide.setImageResource(R.drawable.mood_recording_public_guide_on);
                    chorusMoodRecordActivity_tv_guide.getPaint().setShader(null);
                    chorusMoodRecordActivity_tv_guide.setTextColor(getResources().getColor(R.color.color_ff583c));
                    chorusMoodRecordActivity_tv_guide.setText(R.string.original_sing);
                    break;

                case 2:
                    chorusMoodRecordActivity_iv_guide.setImageResource(R.drawable.public_library_icn_guide_ai);
                    chorusMoodRecordActivity_tv_guide.setText(R.string.mood_record_guide_smart_mode);

                    // The gradient spans textSize times the character count as an estimate of the
                    // text width. For example, 36 px text with 4 characters gives 144 px, beyond
                    // which CLAMP holds the end colour. invalidate is needed because changing the
                    // paint's shader does not itself redraw the view.
                    LinearGradient linearGradient = new LinearGradient(0, 0, chorusMoodRecordActivity_tv_guide.getPaint().getTextSize() * (chorusMoodRecordActivity_tv_guide.getText().length()), 0, Color.WHITE, 0xFF8479E0, Shader.TileMode.CLAMP);
                    chorusMoodRecordActivity_tv_guide.getPaint().setShader(linearGradient);

                    chorusMoodRecordActivity_tv_guide.invalidate();
                    break;
            }
        } else {
            chorusMoodRecordActivity_iv_guide.setImageResource(R.drawable.mood_recording_public_guide_off);
            chorusMoodRecordActivity_tv_guide.getPaint().setShader(null);
            chorusMoodRecordActivity_tv_guide.setTextColor(getResources().getColor(R.color.yc_white));
            chorusMoodRecordActivity_ll_guide.setAlpha(0.2f);
        }
    }

    /**
     * The smart-mode hint is anchored above the guide toggle and shown through PopupHint with a
     * 3000 ms argument.
     */
    @Override
    public void onReceivedShowSmartGuideSingHintInstructions() {
        PopupHint.make(PopupConfig.Type.LightAbove, this, chorusMoodRecordActivity_ll_guide, R.string.mood_record_guide_smart_mode_hint).show(3000L);
    }

    @Override
    public void onReceivedShowGuideSingHintInstructions(int resIdHintDesc) {
        showGuideSingPopup(chorusMoodRecordActivity_ll_guide, resIdHintDesc);
    }

    @Override
    public void onReceivedDismissGuideSingHintInstructions(boolean withAnim) {
        dismissGuideSingPopup(withAnim);
    }

    /**
     * Replaces any current guide popup. If the anchor has not been laid out yet, the popup is
     * built on the first global layout pass after it is. dismissGuideSingPopup clears
     * isWaitingShowGuideSingHint, so a pending listener removes itself instead of showing. The
     * popup class is the same one used for low-volume hints.
     */
    private void showGuideSingPopup(View anchor, @StringRes int resIdHintDesc) {
        dismissGuideSingPopup(false);

        if (ViewCompat.isLaidOut(anchor)) {
            mGuideSingHintPopup = new MoodRecordLowVolumePopup(getLayoutInflater(), resIdHintDesc, anchor);
            mGuideSingHintPopup.show();
        } else {
            isWaitingShowGuideSingHint = true;
            anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!isWaitingShowGuideSingHint) {
                        anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        if (ViewCompat.isLaidOut(anchor)) {
                            anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            mGuideSingHintPopup = new MoodRecordLowVolumePopup(getLayoutInflater(), resIdHintDesc, anchor);
                            mGuideSingHintPopup.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the pending flag before dismissing, so both a showing popup and a waiting listener
     * are cancelled. The field is set to null even when the popup was not showing.
     */
    private void dismissGuideSingPopup(boolean withAnim) {
        isWaitingShowGuideSingHint = false;
        if (mGuideSingHintPopup != null && mGuideSingHintPopup.isShowing()) {
            mGuideSingHintPopup.dismiss(withAnim);
        }
        mGuideSingHintPopup = null;
    }

    /**
     * Slides the skip panel from its current x offset to 0 over 500 ms, and does nothing if an
     * in-animation is already running. A running out-animation is stopped with its listeners
     * removed first, so its end callback cannot clear isSkipIn or the animator field later. From
     * KitKat it is paused, which leaves the panel where it was; older versions end it, which jumps
     * to the out position.
     */
    private void showSkipTranslateInAnim() {
        if (mSkipTranslateInAnimator != null || chorusMoodRecordActivity_ll_skip == null) {
            return;
        }
        final Animator preAnimator = mSkipTranslateOutAnimator;
        mSkipTranslateOutAnimator = null;
        if (preAnimator != null) {
            preAnimator.removeAllListeners();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                preAnimator.pause();
            } else {
                preAnimator.end();
            }
        }

        mSkipTranslateInAnimator = ObjectAnimator.ofFloat(chorusMoodRecordActivity_ll_skip, "translationX", chorusMoodRecordActivity_ll_skip.getTranslationX(), 0);
        mSkipTranslateInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                // Only the animator still stored in the field clears the state; an animator that
                // was replaced leaves it alone.
                if (animation == mSkipTranslateInAnimator) {
                    mSkipTranslateInAnimator = null;
                    isSkipAnimatorRunning = false;
                }
            }
        });
        mSkipTranslateInAnimator.setDuration(500);
        isSkipAnimatorRunning = true;
        isSkipIn = true;
        mSkipTranslateInAnimator.start();
    }

    /**
     * Moves the skip panel to -110 dp (for example -330 px at 3x density), animated over 500 ms or
     * at once. It does nothing if an out-animation is already running or the panel is not in, so
     * repeated calls from progress updates are harmless. A running in-animation is stopped the
     * same way showSkipTranslateInAnim stops an out-animation. With animation, isSkipIn stays true
     * until the end callback fires.
     */
    private void showSkipTranslateOutAnim(boolean withAnim) {
        if (mSkipTranslateOutAnimator != null || chorusMoodRecordActivity_ll_skip == null || !isSkipIn) {
            return;
        }
        final Animator preAnimator = mSkipTranslateInAnimator;
        mSkipTranslateInAnimator = null;
        if (preAnimator != null) {
            preAnimator.removeAllListeners();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                preAnimator.pause();
            } else {
                preAnimator.end();
            }
        }

        if (withAnim) {
            mSkipTranslateOutAnimator = ObjectAnimator.ofFloat(chorusMoodRecordActivity_ll_skip, "translationX", chorusMoodRecordActivity_ll_skip.getTranslationX(), -mDipPxConversion.dip2Px(110));
            mSkipTranslateOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeAllListeners();
                    if (animation == mSkipTranslateOutAnimator) {
                        mSkipTranslateOutAnimator = null;
                        isSkipAnimatorRunning = false;
                        isSkipIn = false;
                    }
                }
            });
            mSkipTranslateOutAnimator.setDuration(500);
            isSkipAnimatorRunning = true;
            mSkipTranslateOutAnimator.start();
        } else {
            chorusMoodRecordActivity_ll_skip.setTranslationX(-mDipPxConversion.dip2Px(110));
            isSkipAnimatorRunning = false;
            isSkipIn = false;
        }
    }

    /**
     * Stops both animators with their callbacks removed and snaps the panel out. It acts only
     * while isSkipIn is set, which includes an out-animation still in progress.
     */
    private void resetSkipTranslate() {
        if (chorusMoodRecordActivity_ll_skip == null || !isSkipIn) {
            return;
        }

        final Animator preAnimator1 = mSkipTranslateInAnimator;
        mSkipTranslateInAnimator = null;
        if (preAnimator1 != null) {
            preAnimator1.removeAllListeners();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                preAnimator1.pause();
            } else {
                preAnimator1.end();
            }
        }
        final Animator preAnimator2 = mSkipTranslateOutAnimator;
        mSkipTranslateOutAnimator = null;
        if (preAnimator2 != null) {
            preAnimator2.removeAllListeners();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                preAnimator2.pause();
            } else {
                preAnimator2.end();
            }
        }

        chorusMoodRecordActivity_ll_skip.setTranslationX(-mDipPxConversion.dip2Px(110));
        isSkipAnimatorRunning = false;
        isSkipIn = false;
    }

    /**
     * One listener serves every tappable view and dispatches by id. Clicks rejected by the base
     * class's interval check are dropped, and every accepted click first closes the low-volume
     * popup.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (!checkClickIntervalAvailable()) {
                return;
            }
            onReceivedDismissLowVolumeHintInstructions(false);
            final int id = v.getId();
            if (id == R.id.chorusMoodRecordActivity_fl_close) {
                mPresenter.handleBackPressed();
            } else if (id == R.id.chorusMoodRecordActivity_iv_collect) {
                mPresenter.changedCollectStatus();
            } else if (id == R.id.chorusMoodRecordActivity_iv_cameraSwitch) {
                mPresenter.openOrCloseCamera();
            } else if (id == R.id.chorusMoodRecordActivity_iv_recordButton) {
                // The part selection from the selection lyric goes to the presenter before
                // startRecord, so the chosen characters are set when recording begins.
                mPresenter.updateLyricCharacter(chorusMoodRecordActivity_lv_lyric.buildLyricPartRowsSelectedValueRecord(1, 0, 2));
                mPresenter.startRecord(false, true);
            } else if (id == R.id.chorusMoodRecordActivity_iv_chorusGuide) { // 指南
                mPresenter.openChorusGuide();
            } else if (id == R.id.chorusMoodRecordActivity_ll_rerecord) {
                mPresenter.rerecord();
            } else if (id == R.id.chorusMoodRecordActivity_ll_volume) {
                mPresenter.controlVolume();
            } else if (id == R.id.chorusMoodRecordActivity_lv_lyricForSing
                    || id == R.id.chorusMoodRecordActivity_fl_pauseOrResume) {
                // Taps on the singing lyric or the pause button are ignored while the lyric is
                // dragged or flung. Otherwise the row currently scrolled to is sent with the
                // request.
                if (!chorusMoodRecordActivity_lv_lyricForSing.isDragging() && !chorusMoodRecordActivity_lv_lyricForSing.isFlinging()) {
                    mPresenter.pauseOrResumeRecord(chorusMoodRecordActivity_lv_lyricForSing.getCurrentScrolledToRowIndex());
                }
            } else if (id == R.id.chorusMoodRecordActivity_ll_stop) {
                mPresenter.stopRecord(false);
            } else if (id == R.id.chorusMoodRecordActivity_fl_hideSkip) {
                // Both skip entries act only when no skip animation is running and both hide the
                // panel; only the skip text also asks the presenter to skip.
                if (!isSkipAnimatorRunning) {
                    showSkipTranslateOutAnim(true);
                }
            } else if (id == R.id.chorusMoodRecordActivity_tv_skip) {// 跳过
                if (!isSkipAnimatorRunning) {
                    showSkipTranslateOutAnim(true);
                    mPresenter.skip();
                }
            } else if (id == R.id.chorusMoodRecordActivity_ll_recordHeadsetHint) {
                // Toggles on the visibility of the hint text: hidden text asks the presenter to
                // show it, and any other visibility asks it to dismiss.
                if (chorusMoodRecordActivity_tv_recordHeadsetHintDesc.getVisibility() == View.GONE) {
                    mPresenter.showHeadsetHint();
                } else {
                    mPresenter.dismissHeadsetHint();
                }
            } else if (id == R.id.chorusMoodRecordActivity_ll_bitRate) {
                mPresenter.changeBitRate();
            } else if (id == R.id.chorusMoodRecordActivity_ll_faceSticker) {
                mPresenter.openFaceStickerControl();
            } else if (id == R.id.chorusMoodRecordActivity_ll_switchVideoArea) {
                mPresenter.switchVideoArea();
            } else if (id == R.id.chorusMoodRecordActivity_tv_feedback) {
                mPresenter.openFeedbackDialog();
            } else if (id == R.id.chorusMoodRecordActivity_v_selfSing) {
                // The two part tabs switch the selection lyric between self and chorus picking,
                // and swap the highlighted and dimmed styles between them.
                chorusMoodRecordActivity_lv_lyric.setSelectSource();

                chorusMoodRecordActivity_tv_selectLyricSelf.setTextColor(ContextCompat.getColor(ChorusMoodRecordActivity.this, R.color.color_ff583c));
                chorusMoodRecordActivity_v_selfSing.setBackgroundResource(R.drawable.shape_solid_none_stroke_ff583c_1_5dp_radius_15dp);

                chorusMoodRecordActivity_tv_selectLyricChorus.setTextColor(ContextCompat.getColor(ChorusMoodRecordActivity.this, R.color.yc_white_40));
                chorusMoodRecordActivity_v_chorusSing.setBackgroundResource(R.drawable.shape_solid_none_stroke_white40_1dp_radius_15dp);
            } else if (id == R.id.chorusMoodRecordActivity_v_chorusSing) {
                chorusMoodRecordActivity_lv_lyric.setSelectChorus();

                chorusMoodRecordActivity_tv_selectLyricSelf.setTextColor(ContextCompat.getColor(ChorusMoodRecordActivity.this, R.color.yc_white_40));
                chorusMoodRecordActivity_v_selfSing.setBackgroundResource(R.drawable.shape_solid_none_stroke_white40_1dp_radius_15dp);

                chorusMoodRecordActivity_tv_selectLyricChorus.setTextColor(ContextCompat.getColor(ChorusMoodRecordActivity.this, R.color.color_b238ff));
                chorusMoodRecordActivity_v_chorusSing.setBackgroundResource(R.drawable.shape_solid_none_stroke_b238ff_1_5dp_radius_15dp);
            } else if (id == R.id.chorusMoodRecordActivity_ll_guide) {
                mPresenter.switchOriginalSing();
            }
        }
    };

    /**
     * Creates the configurator on first use and reuses it for every layout call after that.
     */
    private ViewConfigurator getViewConfigurator() {
        if (mViewConfigurator == null) {
            synchronized (this) {
                if (mViewConfigurator == null) {
                    mViewConfigurator = new ViewConfigurator(this);
                }
            }
        }
        return mViewConfigurator;
    }

    /**
     * Installed on the singing lyric only during audio recording. A touch scroll pauses recording.
     * Once the finger has moved at least 10 dp, the score area is shrunk if it was expanded and
     * the lyric's top gradient is suspended; both are restored when the scroll ends. Scrolls
     * shorter than 10 dp change nothing beyond the pause.
     */
    private final LyricViewTouchScrollListener mLyricTouchScrollListener = new LyricViewTouchScrollListener() {
        // Per-gesture flags, reset at each scroll start: whether the 10 dp threshold was passed
        // and whether this gesture shrank the score area.
        private boolean hasProcessTouchScroll;
        private boolean autoShrinkScoreHolder;

        @Override
        public void onTouchScrollStarted() {
            autoShrinkScoreHolder = false;
            hasProcessTouchScroll = false;
            mPresenter.pauseRecord(true);
        }

        @Override
        public void onTouchScrolling(int distance) {
            if (!hasProcessTouchScroll && Math.abs(distance) >= mDipPxConversion.dip2Px(10)) {
                hasProcessTouchScroll = true;
                if (mScoreHolder != null && mScoreHolder.isExpanded()) // 如果是展开状态， 先缩回去
                {
                    mScoreHolder.shrink(true);
                    autoShrinkScoreHolder = true;
                }

                // The decoration is changed only if it is the record decoration set in initViews;
                // postInvalidate redraws the lyric with the new setting.
                ItemDecoration decoration = chorusMoodRecordActivity_lv_lyricForSing.getItemDecoration();
                if (decoration instanceof MoodRecordLyricViewDecoration) {
                    ((MoodRecordLyricViewDecoration) decoration).ignoreTopGradualHeight(true);
                    chorusMoodRecordActivity_lv_lyricForSing.postInvalidate();
                }
            }
        }

        @Override
        public void onTouchScrollEnded() {
            if (!hasProcessTouchScroll) {
                return;
            }
            // The score area is re-expanded only if this gesture shrank it and it is still shrunk.
            if (autoShrinkScoreHolder) {
                if (mScoreHolder != null && !mScoreHolder.isExpanded()) {
                    mScoreHolder.expand(true);
                }
            }

            ItemDecoration decoration = chorusMoodRecordActivity_lv_lyricForSing.getItemDecoration();
            if (decoration instanceof MoodRecordLyricViewDecoration) {
                ((MoodRecordLyricViewDecoration) decoration).ignoreTopGradualHeight(false);
                chorusMoodRecordActivity_lv_lyricForSing.postInvalidate();
            }
        }
    };

    /**
     * The container starts shifted right by the text width plus its own end padding minus the
     * text's start padding, then slides to 0 in 330 ms. Example: width 200, end padding 12 and
     * start padding 8 give a start offset of 204 px.
     */
    private void showHeadsetHint(int wordWidth) {
        final float startX = wordWidth + chorusMoodRecordActivity_ll_recordHeadsetHint.getPaddingEnd() - chorusMoodRecordActivity_tv_recordHeadsetHintDesc.getPaddingStart();
        chorusMoodRecordActivity_ll_recordHeadsetHint.setTranslationX(startX);
        mHeadsetHintAnimator = ObjectAnimator.ofFloat(chorusMoodRecordActivity_ll_recordHeadsetHint, "translationX", startX, 0);
        mHeadsetHintAnimator.setDuration(330);
        mHeadsetHintAnimator.setInterpolator(new LinearInterpolator());
        mHeadsetHintAnimator.start();
    }

    /**
     * Slides the container out by the same offset from wherever it currently is, then resets the
     * offset to 0 and hides the text, so the collapsed state has no translation.
     * pauseCurrentHeadsetHintAnimator removes this end listener first, so a stale dismiss cannot
     * undo a new show.
     */
    private void dismissHeadsetHint(int wordWidth) {
        final float endX = wordWidth + chorusMoodRecordActivity_ll_recordHeadsetHint.getPaddingEnd() - chorusMoodRecordActivity_tv_recordHeadsetHintDesc.getPaddingStart();
        mHeadsetHintAnimator = ObjectAnimator.ofFloat(chorusMoodRecordActivity_ll_recordHeadsetHint, "translationX", chorusMoodRecordActivity_ll_recordHeadsetHint.getTranslationX(), endX);
        mHeadsetHintAnimator.setDuration(330);
        mHeadsetHintAnimator.setInterpolator(new LinearInterpolator());
        mHeadsetHintAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                chorusMoodRecordActivity_ll_recordHeadsetHint.setTranslationX(0);
                chorusMoodRecordActivity_tv_recordHeadsetHintDesc.setVisibility(View.GONE);
            }
        });
        mHeadsetHintAnimator.start();
    }

    /**
     * Cancels any pending layout wait, then freezes the running hint animation after dropping its
     * listeners.
     */
    private void pauseCurrentHeadsetHintAnimator() {
        isWaitingShowHeadsetHint = false;
        ObjectAnimator headsetHintAnimator = mHeadsetHintAnimator;
        mHeadsetHintAnimator = null;
        if (headsetHintAnimator != null) {
            headsetHintAnimator.removeAllListeners();
            headsetHintAnimator.pause();
        }
    }

    /**
     * With a bit-rate badge, once the badge has a width, the title area is sized to the title bar
     * width minus twice the badge width. That size is reapplied on every later layout change of
     * the badge. Without a badge, the title area instead gets 47 dp margins on both sides.
     */
    private void configTitleArea(boolean hasBitRate) {
        if (hasBitRate) {
            chorusMoodRecordActivity_ll_bitRate.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (chorusMoodRecordActivity_ll_bitRate.getWidth() > 0) {
                        chorusMoodRecordActivity_ll_bitRate.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        updateTitleAreaWidth();

                        chorusMoodRecordActivity_ll_bitRate.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> updateTitleAreaWidth());
                    }
                }
            });
        } else {
            ViewGroup.LayoutParams params = chorusMoodRecordActivity_rl_titleArea.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
                final int margin = DipPxConversion.dip2px(47f);
                marginLayoutParams.setMarginStart(margin);
                marginLayoutParams.setMarginEnd(margin);
                chorusMoodRecordActivity_rl_titleArea.setLayoutParams(marginLayoutParams);
            }
        }
    }

    /**
     * Example: a 1080 px title bar and a 150 px badge give 780 px. The params are written only
     * when the width differs, so repeated layout callbacks do not keep requesting layout.
     */
    private void updateTitleAreaWidth() {
        final int targetWidth = chorusMoodRecordActivity_cl_titleArea.getWidth() - chorusMoodRecordActivity_ll_bitRate.getWidth() * 2;
        ViewGroup.LayoutParams params = chorusMoodRecordActivity_rl_titleArea.getLayoutParams();
        if (params.width != targetWidth) {
            params.width = targetWidth;
            chorusMoodRecordActivity_rl_titleArea.setLayoutParams(params);
        }
    }

    /**
     * Callbacks for the chained requests in open. Each receives either the parsed result, which
     * may be null, or an error code and message.
     */
    protected interface MoodPartInformationRequestCallback {
        void onSucceed(MoodScriptDetailEntityV2 info);

        void onFailed(int errorCode, String errorString);
    }

    /**
     * Same shape as the part callback, but for the chorus entity that open needs before it can
     * launch.
     */
    protected interface MoodChorusInformationRequestCallback {
        void onSucceed(ChorusSingEntity info);

        void onFailed(int errorCode, String errorString);
    }
}
