/*
 * Runs the song recording screen. Static entry points can first fetch an excerpt ("part")
 * description from the server, then launch the activity. The instance binds its views in
 * initViews, routes clicks and switch changes to mPresenter, and reacts to the presenter's
 * onReceived callbacks by toggling visibility and configuring two lyric views, an optional score
 * holder and an optional video holder. Several fields act as shared mode state: mVideoHolder is
 * non-null only in video mode, mScoreHolder exists only while a prepared recording has key notes,
 * and the skip and waiting flags track animations and popups that are put off until layout. Every
 * callback dereferences view fields assigned in initViews, so initViews has to run before any of
 * them.
 */
package com.pelnoren.chunk.controller.activity.mood.record.songs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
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
import com.pelnoren.chunk.app.utils.DipPxConversionCache;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.ChorusSoloSwitchView;
import com.pelnoren.chunk.app.widget.MusicVideoSwitchView;
import com.pelnoren.chunk.app.widget.MuteLampView;
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar;
import com.pelnoren.chunk.app.widget.SimpleLineProgressBar;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordProportion;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.AbsOthersMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodRecordLyricViewDecoration;
import com.pelnoren.chunk.controller.activity.mood.record.view.MoodRecordScoreHolder;
import com.pelnoren.chunk.controller.activity.mood.record.view.MoodVideoRecordHolder;
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanySingTypeSelectActivity;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.dialog.mood.MoodChorusAIIdentifyDialog;
import com.pelnoren.chunk.controller.dialog.mood.MoodReverberationDialog;
import com.pelnoren.chunk.controller.popup.mood.record.ChorusAiIdentifyBubblePopup;
import com.pelnoren.chunk.controller.popup.mood.record.ChorusAiIdentifySuccessPopup;
import com.pelnoren.chunk.controller.popup.mood.record.MoodRecordLowVolumePopup;
import com.pelnoren.chunk.controller.popup.mood.record.SongsMoodRecordPartLyricPopup;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2;
import com.pelnoren.chunk.model.mood.record.VideoSameStyleEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoFilterEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;

/**
 * View side of the songs recording contract. User actions go to mPresenter, which comes from the
 * base activity, and presenter results come back through the IView callbacks below.
 */
public final class SongsMoodRecordActivity extends AbsOthersMoodRecordActivity<SongsMoodRecordContract.IPresenter, SongsMoodRecordContract.IModel> implements SongsMoodRecordContract.IView {

    /**
     * Receives the result of requestAccompanyPartList. It gets exactly one of the two calls for
     * each request.
     */
    public interface IMoodQuickSingScriptsListener {

        void onRequestMoodQuickSingScriptsSucceed(List<MoodScriptDetailEntityV2> scripts);

        void onRequestMoodQuickSingScriptsFailed(int errCode, String errMsg);

    }

    /**
     * Receives the result of requestPartInfo: the parsed excerpt on success, or the error code and
     * message on failure.
     */
    protected interface MoodPartInformationRequestCallback {

        void onSucceed(MoodScriptDetailEntityV2 song);

        void onFailed(int errCode, String errMsg);

    }

    /**
     * Returns silently if the context is null or both accompaniment sources are null. When
     * allowRequestPartInfo is set and partInfo has a positive scenario id, the excerpt details are
     * fetched first and the screen opens from the response. Otherwise the screen opens at once
     * with the given partInfo. Every path passes fromPartMode as true.
     */
    public static void openWithPartMode(final Context context, AccompanyInfo accompanyInfo, final MoodRelatedAccompanyEntity relatedGuitarAccompanyInfo, final boolean autoSelectedPartLyric, final VideoSameStyleEntity videoSameStyleEntity, final MoodSameTopicEntity sameTopicEntity, final SongsMoodRecordPartInfo partInfo, boolean allowRequestPartInfo, final int downloadSource) {
        if (null == context
                || (null == accompanyInfo && null == relatedGuitarAccompanyInfo)) {
            return;
        }
        // A final local copy of the parameter, so the anonymous callback below can capture it.
        final AccompanyInfo accompany = accompanyInfo;
        if (allowRequestPartInfo
                && null != partInfo && partInfo.getSongPartScenarioId() > 0) {
            requestPartInfo(context, String.valueOf(partInfo.getSongPartScenarioId()), new MoodPartInformationRequestCallback() {
                @Override
                public void onSucceed(MoodScriptDetailEntityV2 song) {
                    // A successful response that parsed to null opens nothing.
                    if (null != song) {
                        toOpen(context, accompany, relatedGuitarAccompanyInfo, autoSelectedPartLyric, videoSameStyleEntity, sameTopicEntity, true, song, downloadSource);
                    }
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    // Base network errors abandon the launch silently. Any other failure still
                    // opens the screen, with null excerpt info in place of the requested one.
                    if (ErrorCodeConfig.hasBaseNetError(errCode)) {
                        return;
                    }
                    toOpen(context, accompany, relatedGuitarAccompanyInfo, autoSelectedPartLyric, videoSameStyleEntity, sameTopicEntity, true, null, downloadSource);
                }

            });
        } else {
            toOpen(context, accompany, relatedGuitarAccompanyInfo, autoSelectedPartLyric, videoSameStyleEntity, sameTopicEntity, true, partInfo, downloadSource);
        }
    }

    /**
     * Convenience overload that delegates with a null callback.
     */
    public static void openWithAllMode(Context context, AccompanyInfo accompanyInfo, MoodRelatedAccompanyEntity relatedGuitarAccompanyInfo, boolean autoSelectedPartLyric, VideoSameStyleEntity videoSameStyleEntity, final MoodSameTopicEntity sameTopicEntity, boolean allowRequestPartList, int downloadSource) {
        openWithAllMode(context, accompanyInfo, relatedGuitarAccompanyInfo, autoSelectedPartLyric, videoSameStyleEntity, sameTopicEntity, allowRequestPartList, downloadSource, null);
    }

    /**
     * Opens in full-song mode, with fromPartMode false on every path. The beat id comes from
     * accompanyInfo first and from relatedGuitarAccompanyInfo only when the former is null. The
     * excerpt list is requested only when it is allowed and the beat id is positive. The callback
     * is notified right after each toOpen, so it never fires when a base network error cancels the
     * launch.
     */
    public static void openWithAllMode(final Context context, final AccompanyInfo accompanyInfo, final MoodRelatedAccompanyEntity relatedGuitarAccompanyInfo, final boolean autoSelectedPartLyric, final VideoSameStyleEntity videoSameStyleEntity, final MoodSameTopicEntity sameTopicEntity, boolean allowRequestPartList, final int downloadSource, final AccompanySingTypeSelectActivity.ICallback callback) {
        if (null == context
                || (null == accompanyInfo && null == relatedGuitarAccompanyInfo)) {
            return;
        }
        // Stays 0 when the chosen source reports no positive beat id, and then the request is
        // skipped.
        int beatId = 0;
        if (null != accompanyInfo) {
            beatId = accompanyInfo.getBeatId();
        } else if (null != relatedGuitarAccompanyInfo) {
            beatId = relatedGuitarAccompanyInfo.getBeatId();
        }
        if (allowRequestPartList
                && beatId > 0) {
            final AccompanyInfo accompany = accompanyInfo;
            requestAccompanyPartList(context, beatId, new IMoodQuickSingScriptsListener() {

                @Override
                public void onRequestMoodQuickSingScriptsSucceed(List<MoodScriptDetailEntityV2> scripts) {
                    SongsMoodRecordPartInfo partInfo = null;
                    // A null or empty list leaves partInfo null. For a list of three scripts, only
                    // the first one is used.
                    if (null != scripts && scripts.size() > 0) {
                        // MoodScriptDetailEntityV2 is assigned straight to
                        // SongsMoodRecordPartInfo, so the entity type is usable as part info
                        // without conversion.
                        partInfo = scripts.get(0);
                    }
                    toOpen(context, accompany, relatedGuitarAccompanyInfo, autoSelectedPartLyric, videoSameStyleEntity, sameTopicEntity, false, partInfo, downloadSource);
                    if (null != callback) {
                        callback.callbackWithOpenRecord();
                    }
                }

                @Override
                public void onRequestMoodQuickSingScriptsFailed(int errCode, String errMsg) {
                    // Base network errors end the flow without opening or notifying. Any other
                    // error opens the full song with no excerpt.
                    if (!ErrorCodeConfig.hasBaseNetError(errCode)) {
                        toOpen(context, accompany, relatedGuitarAccompanyInfo, autoSelectedPartLyric, videoSameStyleEntity, sameTopicEntity, false, null, downloadSource);
                        if (null != callback) {
                            callback.callbackWithOpenRecord();
                        }
                    }
                }

            });
        } else {
            toOpen(context, accompanyInfo, relatedGuitarAccompanyInfo, autoSelectedPartLyric, videoSameStyleEntity, sameTopicEntity, false, null, downloadSource);
            if (null != callback) {
                callback.callbackWithOpenRecord();
            }
        }
    }

    /**
     * Stamps downloadSource onto whichever source is present, with accompanyInfo taking
     * precedence. It then hands every launch argument to
     * SongsMoodRecordDataTransform.buildDataTransform instead of placing them as intent extras,
     * and starts the activity.
     */
    private static void toOpen(Context context, AccompanyInfo accompanyInfo, MoodRelatedAccompanyEntity relatedGuitarAccompanyInfo, final boolean autoSelectedPartLyric, final VideoSameStyleEntity videoSameStyleEntity, final MoodSameTopicEntity sameTopicEntity, boolean fromPartMode, final SongsMoodRecordPartInfo partInfo, int downloadSource) {
        if (null != accompanyInfo) {
            accompanyInfo.setDownloadSource(downloadSource);
        } else if (null != relatedGuitarAccompanyInfo) {
            relatedGuitarAccompanyInfo.setDownloadSource(downloadSource);
        }
        Intent intent = new Intent(context, SongsMoodRecordActivity.class);
        // The launch data goes through this static transform call; the intent itself carries only
        // the target class.
        SongsMoodRecordDataTransform.buildDataTransform(relatedGuitarAccompanyInfo, accompanyInfo, autoSelectedPartLyric, videoSameStyleEntity, sameTopicEntity, fromPartMode, partInfo);

        // Starting an activity from a non-Activity context, such as an application context or a
        // service, requires FLAG_ACTIVITY_NEW_TASK on Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Asynchronous GET to /v2/api/extract with the scenario id as its only parameter, using the
     * default loading behaviour. The callback may be null, in which case the results are dropped.
     */
    private static void requestPartInfo(Context context, String scenarioId, final MoodPartInformationRequestCallback callback) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodScriptDetailEntityV2>() {
            @Override
            protected void onRequestSuccess(MoodScriptDetailEntityV2 data) {
                if (null != callback) {
                    callback.onSucceed(data);
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (null != callback) {
                    callback.onFailed(errCode, errMsg);
                }
            }

            @Override
            protected MoodScriptDetailEntityV2 onParseData(JSONObject jsonObject) {
                // A null payload parses to null, and that null then arrives in onSucceed rather
                // than onFailed.
                if (null == jsonObject) {
                    return null;
                }
                return new MoodScriptDetailEntityV2(jsonObject, null);
            }

        }).param("scenarioId", scenarioId)
                .interfaceName("/v2/api/extract")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }

    /**
     * Asynchronous GET to /v2/api/beat/extracts for one beat, with offset 0 and source 2. The
     * parsed list reaches the listener's success method, or the error reaches its failure method.
     */
    private static void requestAccompanyPartList(Context context, int beatId, final IMoodQuickSingScriptsListener listener) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<List<MoodScriptDetailEntityV2>>() {
            @Override
            protected void onRequestSuccess(List<MoodScriptDetailEntityV2> data) {
                if (null != listener) {
                    listener.onRequestMoodQuickSingScriptsSucceed(data);
                }
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                if (null != listener) {
                    listener.onRequestMoodQuickSingScriptsFailed(errCode, errMsg);
                }
            }

            @Override
            protected List<MoodScriptDetailEntityV2> onParseData(JSONObject jsonObject) {
                // A null payload yields null, which the open flow treats the same as an empty
                // list.
                if (null == jsonObject) {
                    return null;
                }
                // If the "scenarios" array is missing, an empty list is returned rather than null.
                List<MoodScriptDetailEntityV2> data = new ArrayList<>();
                JSONArray array = jsonObject.optJSONArray("scenarios");
                if (null != array) {
                    for (int index = 0; index < array.length(); index++) {
                        // optJSONObject returns null for an entry that is not a JSON object. That
                        // null is handed to the constructor, and the validity check below decides
                        // whether the model is kept.
                        MoodScriptDetailEntityV2 model = new MoodScriptDetailEntityV2(array.optJSONObject(index), null);
                        // Only entries that pass assertSelfNonNull are kept. For example, an array
                        // of 5 entries with 2 failing the check yields a list of 3.
                        if (model.assertSelfNonNull()) {
                            data.add(model);
                        }
                    }
                }
                return data;
            }
        }).interfaceName("/v2/api/beat/extracts")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("beatId", String.valueOf(beatId))
                .param("offset", "0")
                .param("source", String.valueOf(2))
                .buildOwn()
                .enqueue();
    }

    /**
     * Converts dp to px for the 10dp scroll threshold and the 110dp skip-button offset.
     */
    private final DipPxConversionCache mDipPxConversion = new DipPxConversionCache();

    /**
     * View references are assigned in initViews and named after their layout ids. All callbacks
     * assume they are non-null.
     */
    private FrameLayout songsMoodRecordActivity_fl_root, songsMoodRecordActivity_fl_close, songsMoodRecordActivity_fl_pauseOrResume, songsMoodRecordActivity_fl_hideSkip;
    private View songsMoodRecordActivity_fl_chorusSelectHintView;
    private ConstraintLayout songsMoodRecordActivity_cl_titleArea;
    private RelativeLayout songsMoodRecordActivity_cl_titleArea_other;
    private LinearLayout songsMoodRecordActivity_ll_recordControlArea, songsMoodRecordActivity_ll_stop;
    private LinearLayout songsMoodRecordActivity_ll_uploadUser;
    private LinearLayout songsMoodRecordActivity_ll_recordProgressArea, songsMoodRecordActivity_ll_rerecord, songsMoodRecordActivity_ll_bitRate;
    /**
     * Looked up lazily in onReceivedAccompanyLyricInformation and left null unless the
     * lyric-import entry is shown. Later callbacks check for null before touching it.
     */
    private TextView songsMoodRecordActivityAllTab_tv_importLyric;
    private LinearLayout songsMoodRecordActivity_ll_guide, songsMoodRecordActivity_ll_volume, songsMoodRecordActivity_ll_selectPart, songsMoodRecordActivity_ll_skip;
    private LinearLayout songsMoodRecordActivity_ll_faceSticker;
    private LinearLayout songsMoodRecordActivity_ll_recordHeadsetHint;
    private LinearLayout songsMoodRecordActivity_ll_noneLyric,songsMoodRecordActivity_ll_chorusLyricSelectView;
    private ImageView songsMoodRecordActivity_iv_bitRate, songsMoodRecordActivity_iv_collect, songsMoodRecordActivity_iv_recordPoint, songsMoodRecordActivity_iv_pauseOrResume, songsMoodRecordActivity_iv_recordButton, songsMoodRecordActivity_iv_recordHeadsetHintIcon;
    private TextView songsMoodRecordActivity_tv_title, songsMoodRecordActivity_tv_bitRate, songsMoodRecordActivity_tv_recordProgress, songsMoodRecordActivity_tv_recordMax, songsMoodRecordActivity_tv_recordHeadsetHintDesc, songsMoodRecordActivity_tv_guide, songsMoodRecordActivity_tv_resourceProgress;
    private TextView songsMoodRecordActivity_tv_downloadingLyricHint, songsMoodRecordActivity_tv_downloadingAccompanyHint, songsMoodRecordActivity_tv_scrollLyricResumeHint;
    private BaseTextView songsMoodRecordActivity_tv_feedback;
    private TextView songsMoodRecordActivity_tv_skip;
    private ImageView songsMoodRecordActivity_iv_guide;
    private View songsMoodRecordActivity_ll_sing_chorus_sing;
    private View songsMoodRecordActivity_ll_sing_type;
    private View songsMoodRecordActivity_ll_sing_self_sing;
    private TextView songsMoodRecordActivity_tv_uploadUserName;
    private ImageView songsMoodRecordActivity_iv_uploadUserAvatar;
    private TextView songsMoodRecordActivity_tv_sing_self_sing;
    private TextView songsMoodRecordActivity_tv_sing_chorus_sing;
    private ImageView songsMoodRecordActivity_iv_sing_self_sing;
    private ImageView songsMoodRecordActivity_iv_sing_chorus_sing;
    private ImageView songsMoodRecordActivity_iv_sing_chorus_sing_2;
    private ImageView songsMoodRecordActivity_iv_chorusLyricSelectAIView;
    private ImageView songsMoodRecordActivity_iv_chorusLyricSelectHandView;
    private TextView songsMoodRecordActivity_tv_chorusLyricSelectAIView;
    private TextView songsMoodRecordActivity_tv_chorusLyricSelectHandView;
    private MuteLampView songsMoodRecordActivity_mlv_muteLamp;
    private RelativeLayout songsMoodRecordActivity_rl_bottomArea;
    private ImageView songsMoodRecordActivity_iv_chorusAiIdentifyPlayView;
    private ImageView songsMoodRecordActivity_iv_chorusAiIdentifyBgView;
    private SimpleCircleProgressBar songsMoodRecordActivity_scpb_downloadingResourceProgress;
    private MusicVideoSwitchView songsMoodRecordActivity_mvsv_musicVideoSwitch;
    private SimpleLineProgressBar songsMoodRecordActivity_slpb_recordProgress;
    private StateFrameLayout songsMoodRecordActivity_sfl_content;
    /**
     * lv_lyric is the preview and selection lyric shown before recording; lv_lyricForSing is shown
     * only from record preparation until reset.
     */
    private LyricView3ExtendChorus songsMoodRecordActivity_lv_lyric, songsMoodRecordActivity_lv_lyricForSing;
    private View songsMoodRecordActivity_rl_chorusAiIdentifyHintView;
    private View songsMoodRecordActivity_cssv_chorusSoloView;
    private ChorusSoloSwitchView songsMoodRecordActivity_cssv_chorusSoloSwitchView;

    /**
     * Non-null only in video mode. It is created in onReceivedChange2VideoMode, nulled in
     * onReceivedChange2AudioMode, and many callbacks branch on it.
     */
    private MoodVideoRecordHolder mVideoHolder;
    /**
     * Created when a recording is prepared with key notes. It is removed and nulled on reset, or
     * when a recording is prepared without key notes.
     */
    private MoodRecordScoreHolder mScoreHolder;

    /**
     * Remembers whether the bit-rate badge should be visible, so showAccompanyBitRate can bring it
     * back after the chorus manual mode hides it.
     */
    private boolean isShowAccompanyBitRate;
    /**
     * Set from the lyric duration check; onReceivedRecordReset uses it to re-show the part-select
     * button.
     */
    private boolean canSelectPart;
    /**
     * False only when no lyric info at all was received. It controls the no-lyric placeholder when
     * the video parameter dialog closes.
     */
    private boolean hasLyric;
    /**
     * At most one of each skip animator is alive. Each clears itself on end only if it is still
     * the current one.
     */
    private Animator mSkipTranslateInAnimator, mSkipTranslateOutAnimator;
    /**
     * isSkipIn is true from the start of the slide-in until the slide-out finishes or the button
     * snaps away. isSkipAnimatorRunning blocks skip clicks while either animation runs.
     */
    private boolean isSkipIn, isSkipAnimatorRunning;
    /**
     * Recording progress, in milliseconds, at which the skip button slides away. 0 turns that
     * check off.
     */
    private int mCanSkipTime;

    /**
     * The DialogHint wrapper is what gets shown and dismissed; the inner reverberation dialog is
     * kept alongside it.
     */
    private DialogHint mRecordTuneDialogWithManage;
    private MoodReverberationDialog mReverberationDialog;

    private SongsMoodRecordPartLyricPopup mPartLyricPopup;
    private MoodRecordLowVolumePopup mGuideSingHintPopup;
    /**
     * Each flag is set while its popup waits for the anchor's layout. A dismiss clears it, so the
     * pending layout listener unregisters itself without showing anything.
     */
    private boolean isWaitingShowPartLyricHint, isWaitingShowGuideSingHint, isWaitingShowHeadsetHint, isWaitingShowAiIdentifyBubbleHint, isWaitingShowAiIdentifySuccessHint;
    private ChorusAiIdentifyBubblePopup mAiIdentifyBubblePopup;
    private ChorusAiIdentifySuccessPopup mAiIdentifySuccessPopup;

    /**
     * The running headset-hint slide. It is paused and replaced whenever a new show or dismiss
     * begins.
     */
    private ObjectAnimator mHeadsetHintAnimator;

    /**
     * Queue time at which the AI identify play animation last started. It keeps the animation
     * running for at least 500 ms.
     */
    private int mLastAnimationStartTime;

    /**
     * Last whole download percent written to the text view, used to skip redundant text updates.
     */
    private int mPreResourceDownloadProgress;
    /**
     * Last whole second shown as recording progress. It is seeded in onReceivedRecordPrepared.
     */
    private int mPreProgressTimeNumber;
    /**
     * Last countdown second shown in video mode. onReceivedRecordWillResume resets it to 0.
     */
    private int recordWillResumeCountdownTimeSeconds;

    /**
     * Installed on the sing lyric view only in audio mode when recording starts from the original
     * sing. Any scroll pauses the recording; once the drag passes 10dp, an expanded score holder
     * is shrunk and the lyric top gradient is dropped, and both are restored when the gesture
     * ends.
     */
    private final LyricViewTouchScrollListener mLyricTouchScrollListener = new LyricViewTouchScrollListener() {

        // True only when this gesture shrank the score holder, so that only then is the holder
        // expanded again at the end.
        private boolean autoShrinkScoreHolder;

        // Makes the threshold handling run once per gesture, and makes the end handler restore
        // state only if that handling ran.
        private boolean hasProcessTouchScroll;

        @Override
        public void onTouchScrollStarted() {
            this.autoShrinkScoreHolder = false;
            this.hasProcessTouchScroll = false;
            // The recording is paused as soon as a scroll begins, before the distance threshold is
            // checked.
            mPresenter.pauseRecord(true);
        }

        @Override
        public void onTouchScrolling(int distance) {
            // The threshold uses the absolute distance, so scrolling up and down behave alike. For
            // example, if 10dp converts to 30 px, a 20 px move is ignored and a -35 px move is
            // handled.
            if (this.hasProcessTouchScroll
                    || Math.abs(distance) < SongsMoodRecordActivity.this.mDipPxConversion.dip2Px(10)) {
                return;
            }
            this.hasProcessTouchScroll = true;
            MoodRecordScoreHolder holder = SongsMoodRecordActivity.this.mScoreHolder;
            if (null != holder
                    && holder.isExpanded()) {
                holder.shrink(true);
                this.autoShrinkScoreHolder = true;
            }
            // The gradient switch exists only on MoodRecordLyricViewDecoration, which initViews
            // installs. postInvalidate redraws the view with the new setting.
            ItemDecoration itemDecoration = SongsMoodRecordActivity.this.songsMoodRecordActivity_lv_lyricForSing.getItemDecoration();
            if (itemDecoration instanceof MoodRecordLyricViewDecoration) {
                ((MoodRecordLyricViewDecoration) itemDecoration).ignoreTopGradualHeight(true);
                SongsMoodRecordActivity.this.songsMoodRecordActivity_lv_lyricForSing.postInvalidate();
            }
        }

        @Override
        public void onTouchScrollEnded() {
            if (!this.hasProcessTouchScroll) {
                return;
            }
            // Re-expands only a holder that this gesture collapsed and that is still collapsed,
            // leaving one the user shrank on purpose alone.
            if (this.autoShrinkScoreHolder) {
                MoodRecordScoreHolder holder = SongsMoodRecordActivity.this.mScoreHolder;
                if (null != holder
                        && !holder.isExpanded()) {
                    holder.expand(true);
                }
            }
            ItemDecoration itemDecoration = SongsMoodRecordActivity.this.songsMoodRecordActivity_lv_lyricForSing.getItemDecoration();
            if (itemDecoration instanceof MoodRecordLyricViewDecoration) {
                ((MoodRecordLyricViewDecoration) itemDecoration).ignoreTopGradualHeight(false);
                SongsMoodRecordActivity.this.songsMoodRecordActivity_lv_lyricForSing.postInvalidate();
            }
        }

    };

    /**
     * Shared handler for most controls. Clicks inside the minimum interval are dropped, and any
     * accepted click first dismisses the low-volume popup without animation before being routed by
     * view id.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            if (!checkClickIntervalAvailable()) {
                return;
            }
            onReceivedDismissLowVolumeHintInstructions(false);
            switch (v.getId()) {
                // Hiding the skip button only animates it away. The skip text also asks the
                // presenter to skip. Both are ignored while a skip animation runs, so a double tap
                // cannot skip twice.
                case R.id.songsMoodRecordActivity_fl_hideSkip: {
                    if (!isSkipAnimatorRunning) {
                        showSkipTranslateOutAnim(true);
                    }
                    break;
                }

                case R.id.songsMoodRecordActivity_tv_skip: {
                    if (!isSkipAnimatorRunning) {
                        showSkipTranslateOutAnim(true);
                        mPresenter.skip();
                    }
                    break;
                }
                case R.id.songsMoodRecordActivityAllTab_tv_importLyric:
                    SongsMoodRecordActivity.this.mPresenter.openLyricImport();
                    break;
                case R.id.songsMoodRecordActivity_fl_close:
                    SongsMoodRecordActivity.this.mPresenter.handleBackPressed();
                    break;

                // Before recording starts, the chorus row selection is read from the preview lyric
                // view, using arguments 1, 0 and 2, and passed to the presenter.
                case R.id.songsMoodRecordActivity_iv_recordButton:
                    mPresenter.updateChorusSelectLyricArrays(songsMoodRecordActivity_lv_lyric.buildLyricPartRowsSelectedValueRecord(1, 0, 2));
                    mPresenter.startRecord(false, true);
                    break;
                // The sing lyric view shares this path once it gets this listener in record
                // preparation. Taps during a drag or fling are ignored so that the end of a scroll
                // does not toggle recording, and the row scrolled to tells the presenter where to
                // resume.
                case R.id.songsMoodRecordActivity_fl_pauseOrResume:
                case R.id.songsMoodRecordActivity_lv_lyricForSing:
                    if (songsMoodRecordActivity_lv_lyricForSing.isDragging()
                            || songsMoodRecordActivity_lv_lyricForSing.isFlinging()) {
                        break;
                    }
                    mPresenter.pauseOrResumeRecord(songsMoodRecordActivity_lv_lyricForSing.getCurrentScrolledToRowIndex());
                    break;
                case R.id.songsMoodRecordActivity_iv_collect:
                    mPresenter.changedCollectStatus();
                    break;
                case R.id.songsMoodRecordActivity_ll_bitRate:
                    mPresenter.changeBitRate();
                    break;

                case R.id.songsMoodRecordActivity_ll_rerecord:
                    mPresenter.rerecord();
                    break;
                case R.id.songsMoodRecordActivity_ll_guide:
                    mPresenter.switchOriginalSing();
                    break;
                case R.id.songsMoodRecordActivity_ll_volume:
                    mPresenter.controlVolume();
                    break;
                case R.id.songsMoodRecordActivity_ll_stop:
                    mPresenter.stopRecord(false);
                    break;
                // Opening part selection also dismisses the part-lyric hint with animation.
                case R.id.songsMoodRecordActivity_ll_selectPart:
                    mPresenter.selectLyricPart();
                    onReceivedDismissPartLyricInstructions(true);
                    break;
                case R.id.songsMoodRecordActivity_ll_faceSticker:
                    mPresenter.openFaceStickerControl();
                    break;
                case R.id.songsMoodRecordActivity_tv_feedback:
                    mPresenter.openFeedbackDialog();
                    break;
                // The headset hint toggles on its description's visibility: GONE means collapsed,
                // so the click asks to show it; any other state asks to dismiss it.
                case R.id.songsMoodRecordActivity_ll_recordHeadsetHint:
                    if (songsMoodRecordActivity_tv_recordHeadsetHintDesc.getVisibility() == View.GONE) {
                        mPresenter.showHeadsetHint();
                    } else {
                        mPresenter.dismissHeadsetHint();
                    }
                    break;

                case R.id.songsMoodRecordActivity_fl_chorusSelectHintView:
                    mPresenter.showChorusHint();
                    break;
                case R.id.songsMoodRecordActivity_ll_chorusLyricSelectHandView:
                    mPresenter.switchManualSelectLyric();
                    break;
                case R.id.songsMoodRecordActivity_ll_chorusLyricSelectAIView:
                    mPresenter.switchAIIdentifyLyric();
                    break;
                // The self-sing and chorus-sing buttons send character values 1 and 2
                // respectively.
                case R.id.songsMoodRecordActivity_ll_sing_self_sing: {
                    mPresenter.switchMoodChorusCharacter(1);
                    break;
                }
                case R.id.songsMoodRecordActivity_ll_sing_chorus_sing: {
                    mPresenter.switchMoodChorusCharacter(2);
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * State 0 closes video recording and state 1 opens it; any other state is ignored.
     */
    private final MusicVideoSwitchView.MusicVideoSwitchListener mMusicVideoSwitchListener = state -> {
        if (0 == state) {
            mPresenter.closeVideoRecord();
        } else if (1 == state) {
            mPresenter.openVideoRecord(true);
        }
    };

    /**
     * Character 0 hides the chorus lyric selector and makes its hint INVISIBLE, which keeps the
     * hint's space. Any other value shows both and is normalised to 1 for the presenter; for
     * example, character 2 results in switchCharacter(1).
     */
    private final ChorusSoloSwitchView.CharacterSwitchListener mCharacterSwitchListener = character -> {
        int character2 = 0;
        if (0 == character) {
            songsMoodRecordActivity_ll_chorusLyricSelectView.setVisibility(View.GONE);
            songsMoodRecordActivity_fl_chorusSelectHintView.setVisibility(View.INVISIBLE);
        } else {
            songsMoodRecordActivity_ll_chorusLyricSelectView.setVisibility(View.VISIBLE);
            songsMoodRecordActivity_fl_chorusSelectHintView.setVisibility(View.VISIBLE);
            character2 = 1;
        }
        mPresenter.switchCharacter(character2);
    };

    /**
     * This file uses content states 1 for loading, reset and retry, 3 once loading is dismissed or
     * accompaniment info arrives, and 2 when the information request fails.
     */
    @Override
    public void onReceivedDisplayLoadingInstructions() {
        songsMoodRecordActivity_sfl_content.setState(1);
    }

    @Override
    public void onReceivedDismissLoadingInstructions() {
        songsMoodRecordActivity_sfl_content.setState(3);
    }

    /**
     * Hides the title, bottom area, progress bar, mute lamp and lyric-download hint, and returns
     * the content to its loading state.
     */
    @Override
    public void onResetToInitialStatus() {
        this.songsMoodRecordActivity_tv_downloadingLyricHint.setVisibility(View.GONE);
        this.songsMoodRecordActivity_mlv_muteLamp.setVisibility(View.GONE);
        this.songsMoodRecordActivity_slpb_recordProgress.setVisibility(View.GONE);
        this.songsMoodRecordActivity_rl_bottomArea.setVisibility(View.GONE);
        this.songsMoodRecordActivity_cl_titleArea.setVisibility(View.GONE);
        songsMoodRecordActivity_sfl_content.setState(1);
    }

    /**
     * The record button stays hidden until the download succeeds. Progress starts at 0 both in the
     * circle and in the percent text.
     */
    @Override
    public void onReceivedResourceDownloadStarted() {
        this.songsMoodRecordActivity_iv_recordButton.setVisibility(View.GONE);
        this.songsMoodRecordActivity_tv_downloadingAccompanyHint.setVisibility(View.VISIBLE);
        this.songsMoodRecordActivity_scpb_downloadingResourceProgress.setProgress(0L);
        this.songsMoodRecordActivity_scpb_downloadingResourceProgress.setVisibility(View.VISIBLE);
        this.songsMoodRecordActivity_tv_resourceProgress.setText(super.getResources().getString(R.string.mood_edit_progress_formatter, 0));
        this.songsMoodRecordActivity_tv_resourceProgress.setVisibility(View.VISIBLE);
        this.mPreResourceDownloadProgress = 0;
    }

    /**
     * The fraction is truncated to a whole percent, and the text is rewritten only when that
     * percent changes, while the circle gets every value. For example, 0.423 and 0.428 both give
     * 42, so the second call only moves the circle.
     */
    @Override
    public void onReceivedResourceDownloadProgressUpdated(float progress) {
        int progressNumber = (int) (progress * 100);
        if (progressNumber != this.mPreResourceDownloadProgress) {
            this.mPreResourceDownloadProgress = progressNumber;
            this.songsMoodRecordActivity_tv_resourceProgress.setText(super.getResources().getString(R.string.mood_edit_progress_formatter, progressNumber));
        }
        this.songsMoodRecordActivity_scpb_downloadingResourceProgress.setProgress(progress);
    }

    /**
     * The percent text becomes INVISIBLE rather than GONE, so its layout space is kept while the
     * other download views collapse.
     */
    @Override
    public void onReceivedResourceDownloadSucceed() {
        this.songsMoodRecordActivity_tv_downloadingAccompanyHint.setVisibility(View.GONE);
        this.songsMoodRecordActivity_scpb_downloadingResourceProgress.setVisibility(View.GONE);
        this.songsMoodRecordActivity_tv_resourceProgress.setVisibility(View.INVISIBLE);
        this.songsMoodRecordActivity_iv_recordButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedChange2AudioMode() {
        // The field is nulled before the views are detached, and every later check sees audio
        // mode.
        final MoodVideoRecordHolder videoHolder = this.mVideoHolder;
        this.mVideoHolder = null;
        if (null != videoHolder) {
            // The video holder's top and display areas are removed from whichever ViewGroup holds
            // them. A later switch to video builds a fresh holder because the field is now null.
            ViewParent parent = videoHolder.topArea.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(videoHolder.topArea);
            }
            parent = videoHolder.displayArea.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(videoHolder.displayArea);
            }
        }
        this.songsMoodRecordActivity_fl_root.setBackgroundResource(R.drawable.mood_background);
        this.songsMoodRecordActivity_iv_recordButton.setImageResource(R.drawable.mood_mode_audio_start);
        // Lays out the audio preview with the preview lyric, mute lamp, skip button and AI hint,
        // no video areas, and the size values 720 by 900.
        super.getViewConfigurator().configViews(1, this.songsMoodRecordActivity_lv_lyric, this.songsMoodRecordActivity_mlv_muteLamp, this.songsMoodRecordActivity_ll_skip, null, null, null, null, this.songsMoodRecordActivity_rl_chorusAiIdentifyHintView,null, 720, 900);
        this.songsMoodRecordActivity_mvsv_musicVideoSwitch.switchState(0);
        this.songsMoodRecordActivity_ll_faceSticker.setVisibility(View.GONE);
        // Audio mode offsets the sing lyric by one row; video mode sets the offset to 0.
        this.songsMoodRecordActivity_lv_lyricForSing.updateLyricGravityOffsetRowCount(1);
    }

    /**
     * The holder and its layout are built only once. Repeated calls only rebind the video view to
     * the new beat id and refresh the switch, lyric offset and sticker button. The width and
     * height matter only on the first call.
     */
    @Override
    public void onReceivedChange2VideoMode(long currentVideoBeatId, int videoWidth, int videoHeight, boolean isSkinOpen) {
        if (null == this.mVideoHolder) {
            this.mVideoHolder = new MoodVideoRecordHolder(this.songsMoodRecordActivity_sfl_content, new MoodVideoRecordHolder.Listener() {

                @Override
                public void onVideoAreaClicked() {
                    // Uses the same drag and fling guard as the click handler before toggling
                    // recording from a tap on the video area.
                    if (SongsMoodRecordActivity.this.songsMoodRecordActivity_lv_lyricForSing.isDragging()
                            || SongsMoodRecordActivity.this.songsMoodRecordActivity_lv_lyricForSing.isFlinging()) {
                        return;
                    }
                    mPresenter.pauseOrResumeRecord(SongsMoodRecordActivity.this.songsMoodRecordActivity_lv_lyricForSing.getCurrentScrolledToRowIndex());
                }

                // A right-to-left swipe selects the next filter and a left-to-right swipe the
                // previous one.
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
            this.songsMoodRecordActivity_sfl_content.addView(this.mVideoHolder.topArea);
            // Inserting at index 0 places the camera display behind the existing children in
            // drawing order.
            this.songsMoodRecordActivity_sfl_content.addView(this.mVideoHolder.displayArea, 0); // 加到容器最底部
            // Binds the preview lyric view to the holder's gesture view.
            this.songsMoodRecordActivity_lv_lyric.setTouchBindingView(this.mVideoHolder.moodRecordVideoHolder_gv_gesture);
            this.songsMoodRecordActivity_fl_root.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            this.songsMoodRecordActivity_iv_recordButton.setImageResource(R.drawable.mood_start_shooting);
            super.getViewConfigurator().configViews(5, this.songsMoodRecordActivity_lv_lyric, this.songsMoodRecordActivity_mlv_muteLamp, this.songsMoodRecordActivity_ll_skip, this.mVideoHolder.topArea, this.mVideoHolder.displayArea, null, null,this.songsMoodRecordActivity_rl_chorusAiIdentifyHintView,null, videoWidth, videoHeight);
        }
        mPresenter.bindVideoView(this.mVideoHolder.videoView, currentVideoBeatId);
        this.songsMoodRecordActivity_mvsv_musicVideoSwitch.switchState(1);
        this.songsMoodRecordActivity_lv_lyricForSing.updateLyricGravityOffsetRowCount(0);
        // When isSkinOpen is true the face-sticker button is left in its current state rather than
        // hidden.
        if (!isSkinOpen) {
            this.songsMoodRecordActivity_ll_faceSticker.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedSelectingFilterChanged(MoodVideoFilterEntity filterEntity) {
        // A null filter is ignored, and in audio mode there is no holder to animate the name on.
        if (null == filterEntity) {
            return;
        }
        MoodVideoRecordHolder holder = this.mVideoHolder;
        if (null != holder) {
            holder.animationFilterName(filterEntity.nameStringRes);
        }
    }

    /**
     * Puts the video controls into state 2. In audio mode it hides the preview lyric and, when
     * there is no lyric, the placeholder too.
     */
    @Override
    protected void onReceivedVideoParamDialogOpened(boolean isVideoMode) {
        if (null != this.mVideoHolder) {
            this.mVideoHolder.changeControlAreaState(2);
        }
        if (!isVideoMode) {
            this.songsMoodRecordActivity_lv_lyric.setVisibility(View.GONE);
            if (!this.hasLyric) {
                this.songsMoodRecordActivity_ll_noneLyric.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onReceivedVideoParamDialogClosed(boolean isVideoMode) {
        if (null != this.mVideoHolder) {
            // The control state returns to 1 for video mode and 0 otherwise.
            this.mVideoHolder.changeControlAreaState(isVideoMode ? 1 : 0);
        }
        if (!isVideoMode) {
            this.songsMoodRecordActivity_lv_lyric.setVisibility(View.VISIBLE);
            // When the lyric comes back without any lyric info, the placeholder reappears, and a
            // "Lyric" event with step 2 is reported for logged-in users.
            if (!this.hasLyric) {
                this.songsMoodRecordActivity_ll_noneLyric.setVisibility(View.VISIBLE);
                if (BaseUserConfig.ins().isLogin(22455800)) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("step", 2);
                    map.put("visibility", 0);
                    LogApi.ins().report("Lyric", map);
                }
            }
        }
    }

    /**
     * The title gets the selected_import string as a prefix when the accompaniment was imported.
     * It also shows the title and bottom areas, updates the bit-rate badge, leaves the loading
     * state and shows both download hints. If an uploader is given, their portrait is loaded as a
     * circle with a default head placeholder.
     */
    @Override
    public void onReceivedAccompanyBaseInformation(String title, boolean titleIsImport, AccompanyUploadUserEntity uploadUser, AccompanyUtils.AccompanyAudioType audioType) {
        if (titleIsImport) {
            this.songsMoodRecordActivity_tv_title.setText(String.format("%s%s", getResources().getString(R.string.selected_import), title));
        } else {
            this.songsMoodRecordActivity_tv_title.setText(title);
        }
        this.songsMoodRecordActivity_cl_titleArea.setVisibility(View.VISIBLE);
        this.songsMoodRecordActivity_rl_bottomArea.setVisibility(View.VISIBLE);
        onReceivedAudioTypeChanged(audioType);
        this.songsMoodRecordActivity_sfl_content.setState(3);
        this.songsMoodRecordActivity_tv_downloadingAccompanyHint.setVisibility(View.VISIBLE);
        this.songsMoodRecordActivity_tv_downloadingLyricHint.setVisibility(View.VISIBLE);
        if (null != uploadUser) {
            this.songsMoodRecordActivity_ll_uploadUser.setVisibility(View.VISIBLE);
            DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();
            ImageLoader.ins().displayImage(uploadUser.getPortrait(), this.songsMoodRecordActivity_iv_uploadUserAvatar, options);
            this.songsMoodRecordActivity_tv_uploadUserName.setText(uploadUser.getNickname());
        } else {
            this.songsMoodRecordActivity_ll_uploadUser.setVisibility(View.GONE);
        }
    }

    /**
     * Configures both lyric views with the same info and the sing view's character avatar, then
     * decides canSelectPart and hasLyric and which placeholder or import entry to show. The
     * lyric-download hint is hidden on every path.
     */
    @Override
    public void onReceivedAccompanyLyricInformation(NewLyricInfo lyricInfo, int startTimeMillis, int endTimeMillis, String characterName, boolean isLyricEditorAppropriate, boolean isChorus) {
        this.songsMoodRecordActivity_lv_lyricForSing.configCharacterAvatar(characterName, null);
        this.songsMoodRecordActivity_lv_lyric.config(lyricInfo, 0, false, -1, -1);
        this.songsMoodRecordActivity_lv_lyricForSing.config(lyricInfo, 0, false, -1, -1);
        ArrayList<NewLrcSentence> lyricSentenceList = null;
        if (null != lyricInfo) {
            lyricSentenceList = lyricInfo.getSentences();
        }
        // Measures from the first sentence's start to the last sentence's end. For sentences from
        // 12000 to 15500 ms the span is 3500, so no part selection; for a span from 0 to 30000 it
        // qualifies.
        if (null != lyricSentenceList
                && lyricSentenceList.size() > 0
                && (lyricSentenceList.get(lyricSentenceList.size() - 1).getEndTime() - lyricSentenceList.get(0).getStartTime()) >= 5000) {
            // 歌词总时长不少于五秒时才可以选择片段
            this.canSelectPart = !isLyricEditorAppropriate;
            this.hasLyric = true;
            // The part-select button appears only when the lyric editor is not appropriate,
            // matching canSelectPart.
            this.songsMoodRecordActivity_ll_selectPart.setVisibility(isLyricEditorAppropriate ? View.GONE : View.VISIBLE);
            this.songsMoodRecordActivity_ll_noneLyric.setVisibility(View.GONE);
        } else {
            this.canSelectPart = false;
            this.songsMoodRecordActivity_ll_selectPart.setVisibility(View.GONE);
            // Lyric info that is present but short or empty still counts as having a lyric, so no
            // placeholder is shown.
            if (null != lyricInfo) {
                this.hasLyric = true;
                this.songsMoodRecordActivity_ll_noneLyric.setVisibility(View.GONE);
            } else {
                this.hasLyric = false;
                this.songsMoodRecordActivity_ll_noneLyric.setVisibility(View.VISIBLE);
                if (BaseUserConfig.ins().isLogin(22455800)) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("step", 3);
                    map.put("visibility", 0);
                    LogApi.ins().report("Lyric", map);
                }
                // Without any lyric, an appropriate editor leads to the preview lyric being hidden
                // and the import entry being looked up and wired. Otherwise the field is nulled,
                // so reset and prepare skip it.
                if (isLyricEditorAppropriate) {
                    this.songsMoodRecordActivity_lv_lyric.setVisibility(View.GONE);
                    this.songsMoodRecordActivityAllTab_tv_importLyric = super.findViewById(R.id.songsMoodRecordActivityAllTab_tv_importLyric);
                    this.songsMoodRecordActivityAllTab_tv_importLyric.setVisibility(View.VISIBLE);
                    this.songsMoodRecordActivityAllTab_tv_importLyric.setOnClickListener(SongsMoodRecordActivity.this.mClickListener);
                } else {
                    this.songsMoodRecordActivityAllTab_tv_importLyric = null;
                }
            }
        }
        this.songsMoodRecordActivity_tv_downloadingLyricHint.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedAccompanyLyricInformationNoNeedUpdate() {
        this.songsMoodRecordActivity_tv_downloadingLyricHint.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedRequestAccompanyInformationFailed() {
        songsMoodRecordActivity_sfl_content.setState(2);
    }

    /**
     * Whatever status arrives, the collect button is hidden and its click listener removed.
     */
    @Override
    public void onReceivedCollectStatusChanged(int collectStatus) {
        this.songsMoodRecordActivity_iv_collect.setVisibility(View.GONE);
        songsMoodRecordActivity_iv_collect.setOnClickListener(null);
    }

    /**
     * Switches from preview to recording layout. It sets the progress text and bar, configures the
     * mute lamp, hides the pre-record controls, decides whether the sing lyric takes touches,
     * creates or removes the score holder depending on key notes, and lays out with a state chosen
     * by mode and key notes. When isResume is set, it also puts the lyric and score into playing
     * state.
     */
    @Override
    public void onReceivedRecordPrepared(String characterImage, MidiNote[] keynotes, MoodRecordProportion[] proportions, int logicPitchIntervalTimeMillis, boolean
            isOriginalSingRecord, int source, boolean isResume, boolean startFromOriginSing, NewLyricInfo lyricInfo, int originalStartTimeMillis, int voiceStartTimeMillis,
                                          int originalEndTimeMillis, boolean firstRecord) {
        // The sung span runs from voice start to original end. For example, an end of 95000 and a
        // voice start of 15000 give 80000 ms, so the maximum text shows 80 seconds.
        final int singedPrepareTimeEndMillis = originalEndTimeMillis - voiceStartTimeMillis;
        this.songsMoodRecordActivity_lv_lyricForSing.setIndicatorProgressFormatter(new LyricView3.IndicatorProgressFormatter() {

            @Override
            public CharSequence format(int progressMillis) {
                // The indicator shows time relative to voice start. At progress 20000 with a voice
                // start of 15000 it formats 5000 ms.
                return TimeFormat.formatDurationMillis(progressMillis - voiceStartTimeMillis);
            }

        });
        // Whole seconds by integer division. Seeding the field here means onRecordProgressUpdated
        // rewrites the text only when the second changes.
        int preProgressTimeNumber = originalStartTimeMillis / 1000;
        this.mPreProgressTimeNumber = preProgressTimeNumber;
        this.songsMoodRecordActivity_tv_recordProgress.setText(TimeFormat.formatDuration(preProgressTimeNumber));
        this.songsMoodRecordActivity_tv_recordMax.setText(TimeFormat.formatDuration(singedPrepareTimeEndMillis / 1000));
        this.songsMoodRecordActivity_ll_recordProgressArea.setVisibility(View.VISIBLE);
        this.songsMoodRecordActivity_iv_recordPoint.setVisibility(View.INVISIBLE);
        // The bar gets the sung span as its total, plus originalStartTimeMillis and a value 5000
        // ms after it.
        this.songsMoodRecordActivity_slpb_recordProgress.config(singedPrepareTimeEndMillis, originalStartTimeMillis, originalStartTimeMillis + 5000);
        this.songsMoodRecordActivity_slpb_recordProgress.setVisibility(View.VISIBLE);

        // The mute lamp is configured only for timed (non-text) lyrics that have at least one
        // sentence.
        if(null != lyricInfo &&!lyricInfo.isTextLyric()){
            ArrayList<NewLrcSentence> sentences = lyricInfo.getSentences();
            if(sentences.size() >0){
                NewLrcSentence firstSentence = sentences.get(0);
                // A null first sentence counts as starting at 0, which makes every lamp value 0.
                int firstLyricTimeMillis = null == firstSentence ? 0 : firstSentence.getStartTime();
                // For a first sentence at 12000 ms this gives 5000 ms, 5 seconds and a cancel time
                // of 7000. For one at 3200 ms it gives 3200 ms, 3 seconds and 0, because the
                // cancel time stays 0 unless the first sentence starts after the gradual window.
                int showLyricGradualMillis = Math.min(5000,firstLyricTimeMillis);
                int showLyricGradualSeconds = Math.min(5, firstLyricTimeMillis / 1000);
                int cancelSingMillis = firstLyricTimeMillis > showLyricGradualMillis ? firstLyricTimeMillis - showLyricGradualMillis : 0;
                this.songsMoodRecordActivity_mlv_muteLamp.config(showLyricGradualMillis,originalStartTimeMillis,showLyricGradualSeconds,cancelSingMillis);
                this.songsMoodRecordActivity_mlv_muteLamp.setVisibility(View.VISIBLE);
            }
        }



        // Pre-record controls are hidden so that only the recording layout remains.
        this.songsMoodRecordActivity_ll_selectPart.setVisibility(View.GONE);
        this.songsMoodRecordActivity_iv_recordButton.setVisibility(View.GONE);
        this.songsMoodRecordActivity_ll_faceSticker.setVisibility(View.GONE);
        this.songsMoodRecordActivity_mvsv_musicVideoSwitch.setVisibility(View.GONE);
        this.songsMoodRecordActivity_lv_lyric.setVisibility(View.GONE);
        this.songsMoodRecordActivity_ll_uploadUser.setVisibility(View.GONE);
        this.songsMoodRecordActivity_ll_bitRate.setVisibility(View.GONE);
        this.songsMoodRecordActivity_cssv_chorusSoloView.setVisibility(View.GONE);
        this.songsMoodRecordActivity_ll_chorusLyricSelectView.setVisibility(View.GONE);
        this.songsMoodRecordActivity_ll_sing_type.setVisibility(View.GONE);

        // Layout state values: 6 for video with key notes, 7 for video without, 3 for audio with
        // key notes and 4 for audio without.
        View topArea = null;
        View displayArea = null;
        int configState;
        MoodVideoRecordHolder moodVideoRecordHolder = this.mVideoHolder;
        // In video mode the controls go to state 2 and the sing lyric takes no touches, clicks or
        // scroll callbacks.
        if (null != moodVideoRecordHolder) {
            moodVideoRecordHolder.changeControlAreaState(2);
            topArea = moodVideoRecordHolder.topArea;
            displayArea = moodVideoRecordHolder.displayArea;
            configState = (null == keynotes) ? 7 : 6;
            this.songsMoodRecordActivity_lv_lyricForSing.enableTouch(false);
            this.songsMoodRecordActivity_lv_lyricForSing.setTouchScrollListener(null);
            this.songsMoodRecordActivity_lv_lyricForSing.setOnClickListener(null);
        } else {
            configState = (null == keynotes) ? 4 : 3;
            // Only when starting from the original sing can the user scroll the sing lyric to
            // pause and tap it to resume. The lyric's progress is reset to 0 for that case.
            if (startFromOriginSing) {
                this.songsMoodRecordActivity_lv_lyricForSing.enableTouch(true);
                this.songsMoodRecordActivity_lv_lyricForSing.setTouchScrollListener(this.mLyricTouchScrollListener);
                this.songsMoodRecordActivity_lv_lyricForSing.setOnClickListener(this.mClickListener);
                this.songsMoodRecordActivity_lv_lyricForSing.updateProgress(0, true);
            } else {
                this.songsMoodRecordActivity_lv_lyricForSing.enableTouch(false);
                this.songsMoodRecordActivity_lv_lyricForSing.setTouchScrollListener(null);
                this.songsMoodRecordActivity_lv_lyricForSing.setOnClickListener(null);
            }
        }

        // Without key notes there is no score area. The holder is removed and every translation
        // that onMidiBottomChanged may have applied is zeroed, so the layout does not stay shifted
        // from an earlier scored recording.
        if (null == keynotes) {
            if (null != this.mScoreHolder) {
                this.mScoreHolder.remove();
                this.mScoreHolder = null;
            }
            this.songsMoodRecordActivity_slpb_recordProgress.setTranslationY(0);
            this.songsMoodRecordActivity_ll_recordProgressArea.setTranslationY(0);
            if (null != topArea
                    && null != displayArea) {
                topArea.setTranslationY(0);
                displayArea.setTranslationY(0);
            }
            this.songsMoodRecordActivity_lv_lyricForSing.setTranslationY(0);
            this.songsMoodRecordActivity_mlv_muteLamp.setTranslationY(0);
            songsMoodRecordActivity_rl_chorusAiIdentifyHintView.setTranslationY(0);
            this.songsMoodRecordActivity_slpb_recordProgress.setDrawBackground(true);
            mPresenter.setScoreAreaNone();
            super.getViewConfigurator().configViews(configState, this.songsMoodRecordActivity_lv_lyricForSing,this.songsMoodRecordActivity_mlv_muteLamp, this.songsMoodRecordActivity_ll_skip, topArea, displayArea, null, null, this.songsMoodRecordActivity_rl_chorusAiIdentifyHintView,null, 720, 900);
        } else {
            // In audio mode the lyric, lamp and hint translations are zeroed; in video mode they
            // are left for onMidiBottomChanged to set.
            if (null == topArea || null == displayArea) {
                this.songsMoodRecordActivity_lv_lyricForSing.setTranslationY(0);
                this.songsMoodRecordActivity_mlv_muteLamp.setTranslationY(0);
                songsMoodRecordActivity_rl_chorusAiIdentifyHintView.setTranslationY(0);
            }
            if (null == this.mScoreHolder) {
                // Created once and reused for later preparations. Its audio-mode flag reflects
                // whether a video holder existed at creation time.
                this.mScoreHolder = new MoodRecordScoreHolder(super.getLayoutInflater(), this.songsMoodRecordActivity_sfl_content, null == this.mVideoHolder, false, new MoodRecordScoreHolder.MoodRecordScoreHolderListener() {

                    // In video mode, the video areas, sing lyric, mute lamp and AI hint all shift
                    // by toY minus fromY. In both modes the progress bar's bottom is placed at toY
                    // and the progress area's top at toY. For example, fromY 300, toY 420 and a 6
                    // px bar give a shift of 120 and a bar translation of 414.
                    @Override
                    public void onMidiBottomChanged(int viewId, int fromY, int toY) {
                        MoodVideoRecordHolder holder = SongsMoodRecordActivity.this.mVideoHolder;
                        View holderTopArea = null;
                        View holderDisplayArea = null;
                        if (null != holder) {
                            holderTopArea = holder.topArea;
                            holderDisplayArea = holder.displayArea;
                        }
                        if (null != holderTopArea
                                && null != holderDisplayArea) {
                            float translateY = toY - fromY;
                            holderTopArea.setTranslationY(translateY);
                            holderDisplayArea.setTranslationY(translateY);
                            SongsMoodRecordActivity.this.songsMoodRecordActivity_lv_lyricForSing.setTranslationY(translateY);
                            SongsMoodRecordActivity.this.songsMoodRecordActivity_mlv_muteLamp.setTranslationY(translateY);
                            songsMoodRecordActivity_rl_chorusAiIdentifyHintView.setTranslationY(translateY);
                        }
                        SongsMoodRecordActivity.this.songsMoodRecordActivity_slpb_recordProgress.setTranslationY(toY - SongsMoodRecordActivity.this.songsMoodRecordActivity_slpb_recordProgress.getHeight());
                        SongsMoodRecordActivity.this.songsMoodRecordActivity_ll_recordProgressArea.setTranslationY(toY);
                    }

                    @Override
                    public void onExpandStatusChanged(boolean isExpand, boolean isUserOperation) {
                        if (isUserOperation) { // 用户操作
                            onReceivedDismissLowVolumeHintInstructions(false);
                        }
                        // An expanded score area hides the progress bar background and a collapsed
                        // one draws it. The presenter is told which, along with whether video mode
                        // is active.
                        if (isExpand) {
                            mPresenter.setScoreAreaExpand(null != SongsMoodRecordActivity.this.mVideoHolder);
                            SongsMoodRecordActivity.this.songsMoodRecordActivity_slpb_recordProgress.setDrawBackground(false);
                        } else {
                            mPresenter.setScoreAreaShrink(null != SongsMoodRecordActivity.this.mVideoHolder);
                            SongsMoodRecordActivity.this.songsMoodRecordActivity_slpb_recordProgress.setDrawBackground(true);
                        }
                    }

                });
                this.mScoreHolder.add();
            }

            // Reinitialised on every preparation, so a reused holder gets the new key notes,
            // proportions and resume flag.
            this.mScoreHolder.init(keynotes, proportions, logicPitchIntervalTimeMillis, characterImage, isResume);

            super.getViewConfigurator().configViews(configState, this.songsMoodRecordActivity_lv_lyricForSing,this.songsMoodRecordActivity_mlv_muteLamp, this.songsMoodRecordActivity_ll_skip, topArea, displayArea, null, null,this.songsMoodRecordActivity_rl_chorusAiIdentifyHintView,null, 720, 900);
        }
        this.songsMoodRecordActivity_lv_lyricForSing.setVisibility(View.VISIBLE);
        // The import entry is hidden while recording; reset shows it again.
        TextView importLyricView = this.songsMoodRecordActivityAllTab_tv_importLyric;
        if (null != importLyricView) {
            importLyricView.setVisibility(View.GONE);
        }
        this.songsMoodRecordActivity_iv_collect.setVisibility(View.GONE);

        this.onReceivedOriginalSingStatusChanged(isOriginalSingRecord, source);
        this.songsMoodRecordActivity_ll_recordControlArea.setVisibility(View.VISIBLE);

        // Feedback appears only on the first recording in audio mode. INVISIBLE keeps its space
        // otherwise.
        if (firstRecord
                && null == this.mVideoHolder) {
            this.songsMoodRecordActivity_tv_feedback.setVisibility(View.VISIBLE);
        } else {
            this.songsMoodRecordActivity_tv_feedback.setVisibility(View.INVISIBLE);
        }
        this.songsMoodRecordActivity_tv_scrollLyricResumeHint.setVisibility(View.GONE);

        // The pause button appears only when starting from the original sing, the only case where
        // scrolling can pause.
        if (startFromOriginSing) {
            this.songsMoodRecordActivity_iv_pauseOrResume.setImageResource(R.drawable.mood_btn_record_pause);
            this.songsMoodRecordActivity_fl_pauseOrResume.setVisibility(View.VISIBLE);
        } else {
            this.songsMoodRecordActivity_fl_pauseOrResume.setVisibility(View.GONE);
        }

        // When resuming, the countdown is dismissed, scoring resumes, and the sing lyric switches
        // to playing behaviour: strong mode on, row indicator and row matching off, used lines
        // marked, and progress reset to 0.
        if (isResume) {
            MoodVideoRecordHolder holder = this.mVideoHolder;
            if (null != holder) {
                holder.dismissWillResumeTimeCountdown();
            }
            MoodRecordScoreHolder scoreHolder = this.mScoreHolder;
            if (null != scoreHolder) {
                scoreHolder.resume();
            }
            this.songsMoodRecordActivity_lv_lyricForSing.enableStrongMode(true);
            this.songsMoodRecordActivity_lv_lyricForSing.enableRowIndicator(false);
            this.songsMoodRecordActivity_lv_lyricForSing.enableScrollMatchRow(false);
            this.songsMoodRecordActivity_lv_lyricForSing.enableMarkUsedLyric(true);
            this.songsMoodRecordActivity_lv_lyricForSing.updateProgress(0, false);
        }
        // Shows the headset hint anchored to the stop button in the recording layout.
        super.getViewConfigurator().configHeadsetHint(this.songsMoodRecordActivity_ll_stop, this.songsMoodRecordActivity_ll_recordHeadsetHint, true, 720, 900);
    }

    /**
     * The skip button slides in only for start scene 0 in audio mode, and only when the skip point
     * falls after both actual prepare times. For example, with a skip point of 12000 and prepare
     * times of 3000 and 2000, the button shows and hides at 12000; with a skip point of 3000 equal
     * to the accompaniment's 3000, it does not show.
     */
    @Override
    public void onReceivedRecordStarted(int startScene, int canSkipPrepareMillis, int accompanyActuallyPrepareMillis, int singedActuallyPrepareMillis) {
        this.songsMoodRecordActivity_iv_recordPoint.setVisibility(View.VISIBLE);
        if (startScene == 0 && canSkipPrepareMillis > 0
                && canSkipPrepareMillis > accompanyActuallyPrepareMillis
                && canSkipPrepareMillis > singedActuallyPrepareMillis
                && null == this.mVideoHolder) {
            this.mCanSkipTime = canSkipPrepareMillis;
            this.showSkipTranslateInAnim();
        } else {
            this.mCanSkipTime = 0;
        }
    }

    /**
     * Shows the pause icon and resets the countdown second. In video mode the holder's countdown
     * is hidden, because later ticks redraw it. In audio mode the mute lamp counts down the wait,
     * the lyric returns to playing behaviour at the end of the wait, the score seeks there, and
     * both progress displays jump to the resume point.
     */
    @Override
    public void onReceivedRecordWillResume(int startWillResumeCountdownMillis, int endWillResumeCountdownMillis, int resumeProgressMillis, int pauseLyricRowIndex) {
        recordWillResumeCountdownTimeSeconds = 0;
        this.songsMoodRecordActivity_iv_pauseOrResume.setImageResource(R.drawable.mood_btn_record_pause);
        MoodVideoRecordHolder holder = this.mVideoHolder;
        if (null != holder) {
            holder.changeControlAreaState(2);
            holder.dismissWillResumeTimeCountdown();
        } else {
            // A wait from 40000 to 43000 gives 3000 ms and 3 seconds, so the lamp is reconfigured.
            // An 800 ms wait gives 0 seconds, so the lamp keeps its old setup but is still shown.
            int willResumeMillis = endWillResumeCountdownMillis - startWillResumeCountdownMillis;
            int willResumeDurationSeconds = willResumeMillis / 1000;
            if (willResumeDurationSeconds > 0) {
                this.songsMoodRecordActivity_mlv_muteLamp.config(willResumeMillis, startWillResumeCountdownMillis, willResumeDurationSeconds, startWillResumeCountdownMillis);
            }
            this.songsMoodRecordActivity_mlv_muteLamp.setVisibility(View.VISIBLE);
            this.songsMoodRecordActivity_lv_lyricForSing.enableStrongMode(true);
            this.songsMoodRecordActivity_lv_lyricForSing.enableRowIndicator(false);
            this.songsMoodRecordActivity_lv_lyricForSing.enableScrollMatchRow(false);
            this.songsMoodRecordActivity_lv_lyricForSing.enableMarkUsedLyric(true);
            this.songsMoodRecordActivity_lv_lyricForSing.updateProgress(endWillResumeCountdownMillis, true);
            this.songsMoodRecordActivity_tv_scrollLyricResumeHint.setVisibility(View.GONE);
            MoodRecordScoreHolder scoreHolder = this.mScoreHolder;
            if (null != scoreHolder) {
                scoreHolder.seekPointScore(endWillResumeCountdownMillis);
                // A row index of -1 leaves the score scroll where it is.
                if (pauseLyricRowIndex != -1) {
                    scoreHolder.refreshScroll(pauseLyricRowIndex);
                }
                scoreHolder.resume();
            }
            // The first call moves only the bar; the second updates the seconds text and the
            // skip-point check.
            onRecordProgressUpdated(resumeProgressMillis, true);
            onRecordProgressUpdated(resumeProgressMillis, false);
        }
    }

    @Override
    public void onReceivedRecordResumeTimeCountdownUpdated(int startWillResumeCountdownMillis, int endWillResumeCountdownMillis, int nowMillis) {
        MoodVideoRecordHolder holder = this.mVideoHolder;
        if (null != holder) {
            // Rounds the elapsed time up to whole seconds. For example, 1200 and 2000 ms elapsed
            // both give 2, and the holder is redrawn only when the second changes.
            int willResumeCountdownTimeSeconds = (int) Math.ceil((nowMillis - startWillResumeCountdownMillis) / 1000F);
            if (willResumeCountdownTimeSeconds != this.recordWillResumeCountdownTimeSeconds) {
                this.recordWillResumeCountdownTimeSeconds = willResumeCountdownTimeSeconds;
                holder.showWillResumeTimeCountdown(willResumeCountdownTimeSeconds);
            }
        } else {
            // In audio mode the mute lamp is given startWillResumeCountdownMillis as its progress.
            this.songsMoodRecordActivity_mlv_muteLamp.setProgress(startWillResumeCountdownMillis);
        }
    }

    @Override
    public void onReceivedRecordResumed() {
        this.songsMoodRecordActivity_iv_recordPoint.setVisibility(View.VISIBLE);
        MoodVideoRecordHolder holder = this.mVideoHolder;
        // Scoring resumes here only in video mode; in audio mode it was already resumed in
        // onReceivedRecordWillResume.
        if (null != holder) {
            holder.dismissWillResumeTimeCountdown();
            MoodRecordScoreHolder scoreHolder = this.mScoreHolder;
            if (null != scoreHolder) {
                scoreHolder.resume();
            }
        }
    }

    /**
     * Hides the recording dot and pauses scoring in both modes. In video mode the controls go to
     * state 1. In audio mode the lamp is hidden, the lyric switches to browsing behaviour with row
     * indicator and row matching, the scroll-to-resume hint appears, and the skip button snaps
     * away without animation.
     */
    @Override
    public void onReceivedRecordPaused() {
        this.songsMoodRecordActivity_iv_recordPoint.setVisibility(View.INVISIBLE);
        MoodVideoRecordHolder holder = this.mVideoHolder;
        if (null != holder) {
            holder.dismissWillResumeTimeCountdown();
            holder.changeControlAreaState(1);
            this.songsMoodRecordActivity_iv_pauseOrResume.setImageResource(R.drawable.mood_start_shooting);
        } else {
            this.songsMoodRecordActivity_mlv_muteLamp.setVisibility(View.GONE);
            this.songsMoodRecordActivity_iv_pauseOrResume.setImageResource(R.drawable.mood_mode_audio_start);
            this.songsMoodRecordActivity_lv_lyricForSing.enableStrongMode(false);
            this.songsMoodRecordActivity_lv_lyricForSing.enableRowIndicator(true);
            this.songsMoodRecordActivity_lv_lyricForSing.enableScrollMatchRow(true);
            this.songsMoodRecordActivity_lv_lyricForSing.enableMarkUsedLyric(false);
            this.songsMoodRecordActivity_tv_scrollLyricResumeHint.setVisibility(View.VISIBLE);
            this.showSkipTranslateOutAnim(false);
        }

        MoodRecordScoreHolder scoreHolder = this.mScoreHolder;
        if (null != scoreHolder) {
            scoreHolder.pause();
        }
    }

    /**
     * Returns the screen to the pre-recording layout. It hides the progress, control and hint
     * views, removes the score holder, restores the badges and chorus controls from the flags and
     * arguments, swaps the sing lyric back to the preview lyric, lays out for the current mode and
     * dismisses three popups.
     */
    @Override
    public void onReceivedRecordReset(boolean isHighBitRate, AccompanyUploadUserEntity uploadUser, boolean isChorus, int chorusMode, int selfOrChorus) {
        this.songsMoodRecordActivity_iv_recordButton.setVisibility(View.VISIBLE);
        this.songsMoodRecordActivity_mvsv_musicVideoSwitch.setVisibility(View.VISIBLE);
        this.songsMoodRecordActivity_slpb_recordProgress.setProgress(0);
        this.songsMoodRecordActivity_slpb_recordProgress.setVisibility(View.GONE);
        this.songsMoodRecordActivity_ll_recordProgressArea.setVisibility(View.GONE);
        this.songsMoodRecordActivity_iv_recordPoint.setVisibility(View.INVISIBLE);
        this.songsMoodRecordActivity_ll_recordControlArea.setVisibility(View.GONE);
        this.songsMoodRecordActivity_tv_feedback.setVisibility(View.INVISIBLE);
        this.songsMoodRecordActivity_tv_scrollLyricResumeHint.setVisibility(View.GONE);
        super.getViewConfigurator().configHeadsetHint(null, this.songsMoodRecordActivity_ll_recordHeadsetHint, false, 720, 900);
        this.songsMoodRecordActivity_mlv_muteLamp.setVisibility(View.GONE);
        this.songsMoodRecordActivity_rl_chorusAiIdentifyHintView.setVisibility(View.GONE);
        // The score holder is removed if present, and the field is nulled either way.
        if (null != this.mScoreHolder) {
            this.mScoreHolder.remove();
        }

        this.mScoreHolder = null;

        // Only a true value shows the badge and sets the flag; false leaves both as they were.
        if (isHighBitRate) {
            this.songsMoodRecordActivity_ll_bitRate.setVisibility(View.VISIBLE);
            this.isShowAccompanyBitRate = true;
        }
        if (this.canSelectPart) {
            this.songsMoodRecordActivity_ll_selectPart.setVisibility(View.VISIBLE);
        }
        if (null != uploadUser) {
            this.songsMoodRecordActivity_ll_uploadUser.setVisibility(View.VISIBLE);
        }
        if (isChorus) {
            this.songsMoodRecordActivity_cssv_chorusSoloView.setVisibility(View.VISIBLE);
            // Chorus mode 1 shows the lyric selector. selfOrChorus 1 also shows the sing-type
            // buttons and hides the headset hint and bit-rate badge in their place.
            if (chorusMode == 1) {
                this.songsMoodRecordActivity_ll_chorusLyricSelectView.setVisibility(View.VISIBLE);

                int chorusLyricSelectOwnOrBoth = selfOrChorus;
                if (chorusLyricSelectOwnOrBoth == 1) {
                    this.songsMoodRecordActivity_ll_sing_type.setVisibility(View.VISIBLE);
                    this.songsMoodRecordActivity_ll_recordHeadsetHint.setVisibility(View.GONE);
                    this.songsMoodRecordActivity_ll_bitRate.setVisibility(View.GONE);

                } else {
                    this.songsMoodRecordActivity_ll_sing_type.setVisibility(View.GONE);

                }
            } else {
                this.songsMoodRecordActivity_ll_chorusLyricSelectView.setVisibility(View.GONE);
                this.songsMoodRecordActivity_ll_sing_type.setVisibility(View.GONE);
            }
        } else {
            this.songsMoodRecordActivity_cssv_chorusSoloView.setVisibility(View.GONE);
            this.songsMoodRecordActivity_ll_chorusLyricSelectView.setVisibility(View.GONE);
            this.songsMoodRecordActivity_ll_sing_type.setVisibility(View.GONE);
        }
        // resetSkipTranslate clears isSkipIn, so the later showSkipTranslateOutAnim(false) call
        // returns at its isSkipIn check.
        this.resetSkipTranslate();
        this.songsMoodRecordActivity_lv_lyric.setVisibility(View.VISIBLE);
        this.songsMoodRecordActivity_lv_lyricForSing.setVisibility(View.GONE);
        // The sing lyric is rewound and set to playing behaviour while hidden, so it is ready for
        // the next preparation. Its scroll listener is removed.
        this.songsMoodRecordActivity_lv_lyricForSing.updateProgress(0,false);
        this.songsMoodRecordActivity_lv_lyricForSing.enableStrongMode(true);
        this.songsMoodRecordActivity_lv_lyricForSing.enableRowIndicator(false);
        this.songsMoodRecordActivity_lv_lyricForSing.enableScrollMatchRow(false);
        this.songsMoodRecordActivity_lv_lyricForSing.enableMarkUsedLyric(true);
        this.songsMoodRecordActivity_lv_lyricForSing.setTouchScrollListener(null);
        TextView importLyricView = this.songsMoodRecordActivityAllTab_tv_importLyric;
        if (null != importLyricView) {
            importLyricView.setVisibility(View.VISIBLE);
        }
        this.showSkipTranslateOutAnim(false);

        // Layout state 1 is used for audio and 5 for video. Video mode also dismisses the
        // countdown, sets the controls to state 0 and shows the sticker button.
        int viewConfigState = 1;
        View topArea = null;
        View displayArea = null;
        MoodVideoRecordHolder holder = this.mVideoHolder;
        if (null != holder) {
            holder.dismissWillResumeTimeCountdown();
            holder.changeControlAreaState(0);
            viewConfigState = 5;
            topArea = holder.topArea;
            displayArea = holder.displayArea;
            this.songsMoodRecordActivity_ll_faceSticker.setVisibility(View.VISIBLE);
        }
        super.getViewConfigurator().configViews(viewConfigState, this.songsMoodRecordActivity_lv_lyric, this.songsMoodRecordActivity_mlv_muteLamp,this.songsMoodRecordActivity_ll_skip, topArea, displayArea, null, null, this.songsMoodRecordActivity_rl_chorusAiIdentifyHintView,null, 720, 900);

        // All three hint popups are dismissed without animation.
        this.onReceivedDismissGuideSingHintInstructions(false);
        this.onReceivedDismissLowVolumeHintInstructions(false);
        this.onReceivedDismissAutoSupplementHintInstructions(false);
    }

    /**
     * barOnly moves only the progress bar. Otherwise the seconds text is rewritten when the whole
     * second changes; for example, 61999 ms gives 61 and updates nothing when 61 is already shown,
     * while 62000 updates. The skip button slides out once progress reaches mCanSkipTime, and
     * repeated calls after that return early.
     */
    @Override
    public void onRecordProgressUpdated(int progressMillis, boolean barOnly) {
        if (barOnly) {
            this.songsMoodRecordActivity_slpb_recordProgress.setProgress(progressMillis);
        } else {
            int newProgressTimeNumber = progressMillis / 1000;
            if (newProgressTimeNumber != this.mPreProgressTimeNumber) {
                this.mPreProgressTimeNumber = newProgressTimeNumber;
                this.songsMoodRecordActivity_tv_recordProgress.setText(TimeFormat.formatDuration(newProgressTimeNumber));
            }
            if (this.mCanSkipTime > 0
                    && progressMillis >= this.mCanSkipTime) {
                this.showSkipTranslateOutAnim(true);
            }
        }
    }

    /**
     * Accompaniment progress drives both the mute lamp and the sing lyric's position.
     */
    @Override
    public void onRecordAccompanyProgressUpdated(int progressMillis) {
        this.songsMoodRecordActivity_mlv_muteLamp.setProgress(progressMillis);
        this.songsMoodRecordActivity_lv_lyricForSing.updateProgress(progressMillis, false);
    }

    @Override
    public void onReceivedOpenReverberationDialogInstructions(boolean isMonitorOpen, boolean isVoiceEffectOpen, MoodRecordAudioConsole console, HeadsetStatusBroadcastReceiver receiver, MoodReverberationDialog.MooReverberationDialogListener listener) {
        // Any open reverberation dialog is closed first, so only one is shown at a time.
        this.onReceivedCloseReverberationDialogInstructions();

        this.mReverberationDialog = MoodReverberationDialog.make(this, console, receiver, isMonitorOpen, isVoiceEffectOpen, listener);
        this.mRecordTuneDialogWithManage = DialogHint.make(this.mReverberationDialog);
        this.mRecordTuneDialogWithManage.show();
    }

    @Override
    public void onReceivedCloseReverberationDialogInstructions() {
        // References are cleared only when the dialog is still showing; otherwise they stay until
        // the next open replaces them.
        if (null != this.mRecordTuneDialogWithManage
                && this.mRecordTuneDialogWithManage.isShowing()) {
            this.mRecordTuneDialogWithManage.dismiss();
            this.mRecordTuneDialogWithManage = null;
            this.mReverberationDialog = null;
        }
    }

    /**
     * When original sing is available, the button is fully opaque and modes 0, 1 and 2 choose the
     * icon and text styling. Other modes change nothing. When it is not available, the button dims
     * to 0.2 alpha with the off icon and its text is left unchanged.
     */
    @Override
    public void onReceivedOriginalSingStatusChanged(boolean originalSingAvailable, int mode) {
        if (originalSingAvailable) {
            this.songsMoodRecordActivity_ll_guide.setAlpha(1);
            switch (mode) {
                case 0: {
                    this.songsMoodRecordActivity_iv_guide.setImageResource(R.drawable.mood_recording_public_guide_off);
                    this.songsMoodRecordActivity_tv_guide.getPaint().setShader(null);
                    this.songsMoodRecordActivity_tv_guide.setTextColor(getResources().getColor(R.color.yc_white_50));
                    this.songsMoodRecordActivity_tv_guide.setText(R.string.original_sing);
                    break;
                }
                case 1: {
                    this.songsMoodRecordActivity_iv_guide.setImageResource(R.drawable.mood_recording_public_guide_on);
                    this.songsMoodRecordActivity_tv_guide.getPaint().setShader(null);
                    this.songsMoodRecordActivity_tv_guide.setTextColor(getResources().getColor(R.color.color_ff583c));
                    this.songsMoodRecordActivity_tv_guide.setText(R.string.original_sing);
                    break;
                }
                case 2: {
                    this.songsMoodRecordActivity_iv_guide.setImageResource(R.drawable.public_library_icn_guide_ai);
                    this.songsMoodRecordActivity_tv_guide.setText(R.string.mood_record_guide_smart_mode);
                    // The gradient spans an estimated text width of text size times character
                    // count. For example, a size of 14 px and 6 characters give 84 px, and CLAMP
                    // keeps the end colour beyond that width.
                    LinearGradient linearGradient = new LinearGradient(0, 0, this.songsMoodRecordActivity_tv_guide.getPaint().getTextSize() * this.songsMoodRecordActivity_tv_guide.getText().length(), 0, 0xFFFFFFFF, 0xFF8479E0, Shader.TileMode.CLAMP);
                    this.songsMoodRecordActivity_tv_guide.getPaint().setShader(linearGradient);
                    this.songsMoodRecordActivity_tv_guide.invalidate();
                    break;
                }
                default:
                    break;
            }

        } else {
            this.songsMoodRecordActivity_iv_guide.setImageResource(R.drawable.mood_recording_public_guide_off);
            this.songsMoodRecordActivity_tv_guide.getPaint().setShader(null);
            this.songsMoodRecordActivity_tv_guide.setTextColor(getResources().getColor(R.color.yc_white));

            this.songsMoodRecordActivity_ll_guide.setAlpha(0.2f);

        }
    }

    /**
     * Only the two resource ids affect the view; the hint row becomes visible with that icon and
     * text.
     */
    @Override
    public void onReceivedHeadsetStatusChanged(boolean isHeadsetStatus, boolean isWiredHeadsetStatus, boolean isBluetoothHeadsetStatus, boolean isHeadsetMicrophoneStatus, boolean isPhoneSpeakerStatus, int hintImageResId, int hintImageStringResId) {
        this.songsMoodRecordActivity_iv_recordHeadsetHintIcon.setImageResource(hintImageResId);
        this.songsMoodRecordActivity_tv_recordHeadsetHintDesc.setText(hintImageStringResId);
        this.songsMoodRecordActivity_ll_recordHeadsetHint.setVisibility(View.VISIBLE);
    }

    /**
     * These show and dismiss methods delegate to helpers of the base class, anchored on the
     * volume, guide or stop button.
     */
    @Override
    public void onReceivedShowLowVolumeHintInstructions(int hintStringResId) {
        this.showLowVolumePopup(this.songsMoodRecordActivity_ll_volume, hintStringResId);
    }

    @Override
    public void onReceivedDismissLowVolumeHintInstructions(boolean animate) {
        this.dismissLowVolumePopup(animate);
    }

    @Override
    public void onReceivedShowGuideSingHintInstructions(int hintStringResId) {
        this.showGuideSingPopup(this.songsMoodRecordActivity_ll_guide, hintStringResId);
    }

    @Override
    public void onReceivedDismissGuideSingHintInstructions(boolean animate) {
        this.dismissGuideSingPopup(animate);
    }

    /**
     * A successful static lyric edit counts as having a lyric. It removes the placeholder and
     * reconfigures both lyric views.
     */
    @Override
    public void onReceivedEditStaticLyricSucceed(NewLyricInfo lyricInfo) {
        this.hasLyric = true;
        this.songsMoodRecordActivity_ll_noneLyric.setVisibility(View.GONE);
        this.songsMoodRecordActivity_lv_lyric.config(lyricInfo, 0, false, -1, -1);
        this.songsMoodRecordActivity_lv_lyric.setVisibility(View.VISIBLE);
        this.songsMoodRecordActivity_lv_lyricForSing.config(lyricInfo, 0, false, -1, -1);
    }

    /**
     * The selected part replaces the lyric in both views, so preview and recording show the same
     * part.
     */
    @Override
    public void onReceivedLyricPartUpdated(NewLyricInfo partLyricInfo) {
        this.songsMoodRecordActivity_lv_lyric.config(partLyricInfo, 0, false, -1, -1);
        this.songsMoodRecordActivity_lv_lyricForSing.config(partLyricInfo, 0, false, -1, -1);
    }

    /**
     * The low-volume popup is dismissed first. If the part button is already laid out, the hint
     * shows at once. Otherwise a global layout listener waits, and it stays registered across
     * passes until the button is laid out or the waiting flag is cleared.
     */
    @Override
    public void onReceivedShowPartLyricInstructions() {
        this.dismissLowVolumePopup(false);
        if (ViewCompat.isLaidOut(this.songsMoodRecordActivity_ll_selectPart)) {
            this.mPartLyricPopup = new SongsMoodRecordPartLyricPopup(getLayoutInflater(), this.songsMoodRecordActivity_ll_selectPart);
            this.mPartLyricPopup.show();
        } else {
            this.isWaitingShowPartLyricHint = true;
            this.songsMoodRecordActivity_ll_selectPart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // A cleared flag means the hint was dismissed while waiting, so the listener
                    // unregisters without showing anything.
                    if (SongsMoodRecordActivity.this.isWaitingShowPartLyricHint) {
                        if (ViewCompat.isLaidOut(SongsMoodRecordActivity.this.songsMoodRecordActivity_ll_selectPart)) {
                            SongsMoodRecordActivity.this.songsMoodRecordActivity_ll_selectPart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            SongsMoodRecordActivity.this.mPartLyricPopup = new SongsMoodRecordPartLyricPopup(SongsMoodRecordActivity.this.getLayoutInflater(), SongsMoodRecordActivity.this.songsMoodRecordActivity_ll_selectPart);
                            SongsMoodRecordActivity.this.mPartLyricPopup.show();
                        }
                    } else {
                        SongsMoodRecordActivity.this.songsMoodRecordActivity_ll_selectPart.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }

            });
        }
    }

    @Override
    public void onReceivedDismissPartLyricInstructions(boolean animate) {
        // Clearing the flag also cancels a hint that is still waiting for layout.
        this.isWaitingShowPartLyricHint = false;
        if (null != this.mPartLyricPopup
                && this.mPartLyricPopup.isShowing()) {
            this.mPartLyricPopup.dismiss(animate);
        }
        this.mPartLyricPopup = null;
    }

    /**
     * Score events are forwarded only while a score holder exists, meaning the recording was
     * prepared with key notes; otherwise they are dropped.
     */
    @Override
    public void onReceivedRecordPointScore(float offsetHeightPercent, float prePointCoordinateX, float pointCoordinateX, int rawScore, boolean isBelcantoPoint) {
        MoodRecordScoreHolder holder = this.mScoreHolder;
        if (null != holder) {
            holder.showPointScore(offsetHeightPercent, prePointCoordinateX, pointCoordinateX, rawScore, isBelcantoPoint);
        }
    }

    @Override
    public void onReceivedRecordLineScore(MoodConfig.RecordLineScore lineScore, int fromPointIndex, int toPointIndex) {
        MoodRecordScoreHolder holder = this.mScoreHolder;
        if (null != holder) {
            holder.showLineScore(lineScore, fromPointIndex, toPointIndex);
        }
    }

    @Override
    public void onReceivedRecordSkillCount(MoodConfig.RecordSingSkill singSkill, int actuallyCount) {
        MoodRecordScoreHolder holder = this.mScoreHolder;
        if (null != holder) {
            holder.showSkillCount(singSkill, actuallyCount);
        }
    }

    @Override
    public void onReceivedRecordSkillScore(int score, int skillCount) {
        MoodRecordScoreHolder holder = this.mScoreHolder;
        if (null != holder) {
            holder.appendScore(score, skillCount);
        }
    }

    /**
     * Stops any running slide and makes the description visible. The slide offset needs the
     * description's width, so a width of 0 before layout puts off the animation until a layout
     * pass reports a positive width.
     */
    @Override
    public void onReceivedShowHeadsetHint() {
        this.pauseCurrentHeadsetHintAnimator();
        this.songsMoodRecordActivity_tv_recordHeadsetHintDesc.setVisibility(View.VISIBLE);
        int textViewWidth = this.songsMoodRecordActivity_tv_recordHeadsetHintDesc.getWidth();
        if (textViewWidth <= 0) {
            // 尚未完成布局时等待布局完成后再显示
            this.isWaitingShowHeadsetHint = true;
            this.songsMoodRecordActivity_tv_recordHeadsetHintDesc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // A dismiss or another show cleared the flag, so this listener only
                    // unregisters.
                    if (!SongsMoodRecordActivity.this.isWaitingShowHeadsetHint) {
                        SongsMoodRecordActivity.this.songsMoodRecordActivity_tv_recordHeadsetHintDesc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        return;
                    }
                    int textViewWidth = SongsMoodRecordActivity.this.songsMoodRecordActivity_tv_recordHeadsetHintDesc.getWidth();
                    if (textViewWidth > 0) {
                        SongsMoodRecordActivity.this.songsMoodRecordActivity_tv_recordHeadsetHintDesc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        SongsMoodRecordActivity.this.showHeadsetHint(SongsMoodRecordActivity.this.songsMoodRecordActivity_tv_recordHeadsetHintDesc.getWidth());
                    }
                }

            });
        } else {
            this.showHeadsetHint(textViewWidth);
        }
    }

    /**
     * Before the description has a width there is nothing to animate, so it is simply hidden.
     */
    @Override
    public void onReceivedDismissHeadsetHint() {
        this.pauseCurrentHeadsetHintAnimator();
        int textViewWidth = this.songsMoodRecordActivity_tv_recordHeadsetHintDesc.getWidth();
        if (textViewWidth <= 0) {
            this.songsMoodRecordActivity_tv_recordHeadsetHintDesc.setVisibility(View.GONE);
        } else {
            this.dismissHeadsetHint(textViewWidth);
        }
    }

    @Override
    public void onReceivedShowAutoSupplementHintInstructions() {
        this.showAutoSupplementPopup(this.songsMoodRecordActivity_ll_stop);
    }

    @Override
    public void onReceivedDismissAutoSupplementHintInstructions(boolean animate) {
        this.dismissAutoSupplementPopup(animate);
    }

    /**
     * High shows the badge with white text and its icon. Normal shows it with accent-coloured text
     * and no icon. Any other type hides it. The flag mirrors the result for showAccompanyBitRate.
     */
    @Override
    public void onReceivedAudioTypeChanged(AccompanyUtils.AccompanyAudioType type) {
        if (type == AccompanyUtils.AccompanyAudioType.High) {
            this.songsMoodRecordActivity_tv_bitRate.setText(R.string.accompany_audio_rate_high);
            this.songsMoodRecordActivity_tv_bitRate.setTextColor(ResourcesCompat.getColor(SongsMoodRecordActivity.super.getResources(), R.color.white, null));
            this.songsMoodRecordActivity_iv_bitRate.setVisibility(View.VISIBLE);
            this.songsMoodRecordActivity_ll_bitRate.setVisibility(View.VISIBLE);
            this.isShowAccompanyBitRate = true;
        } else if (type == AccompanyUtils.AccompanyAudioType.Normal) {
            this.songsMoodRecordActivity_tv_bitRate.setText(R.string.accompany_audio_rate_normal);
            this.songsMoodRecordActivity_tv_bitRate.setTextColor(ResourcesCompat.getColor(SongsMoodRecordActivity.super.getResources(), R.color.color_ff583c, null));
            this.songsMoodRecordActivity_iv_bitRate.setVisibility(View.GONE);
            this.songsMoodRecordActivity_ll_bitRate.setVisibility(View.VISIBLE);
            this.isShowAccompanyBitRate = true;
        } else {
            this.songsMoodRecordActivity_ll_bitRate.setVisibility(View.GONE);
            this.isShowAccompanyBitRate = false;
        }
    }

    /**
     * Re-shows the badge only if the current audio type wanted it.
     */
    private void showAccompanyBitRate() {
        if (isShowAccompanyBitRate) {
            songsMoodRecordActivity_ll_bitRate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the video chorus overlay and the switch view to match the character mode.
     */
    @Override
    public void onReceivedCharacterChanged(int mode) {
        this.onReceivedShowVideoChorusMongolia(mode);
        this.songsMoodRecordActivity_cssv_chorusSoloSwitchView.switchCharacter(mode);

    }

    /**
     * lyricSource 0 means AI identification. With select mode 1, the AI choice uses lyric modes 0
     * and 6 and restores the headset hint and badge, while the manual choice uses modes 1 and 5,
     * shows the sing-type buttons in place of those views and loads the user's portrait. Any other
     * select mode uses modes 0 and 4.
     */
    @Override
    public void onReceivedChangeChorusLyricSelectType(int selectMode, int lyricSource) {
        boolean isAIIdentify = lyricSource == 0;
        int whiteColor = ContextCompat.getColor(SongsMoodRecordActivity.this, R.color.yc_white);
        int redColor = ContextCompat.getColor(SongsMoodRecordActivity.this, R.color.color_ff583c);
        if (selectMode == 1) {
            if (isAIIdentify) {
                this.songsMoodRecordActivity_iv_chorusLyricSelectAIView.setImageResource(R.drawable.library_selected_dot);
                this.songsMoodRecordActivity_iv_chorusLyricSelectHandView.setImageResource(R.drawable.library_unselected_dot);
                this.songsMoodRecordActivity_tv_chorusLyricSelectAIView.setTextColor(redColor);
                this.songsMoodRecordActivity_tv_chorusLyricSelectHandView.setTextColor(whiteColor);
                this.songsMoodRecordActivity_lv_lyric.setMode(0);
                this.songsMoodRecordActivity_lv_lyricForSing.setMode(6);
                this.songsMoodRecordActivity_ll_sing_type.setVisibility(View.GONE);
                this.songsMoodRecordActivity_ll_recordHeadsetHint.setVisibility(View.VISIBLE);
                this.showAccompanyBitRate();
            } else {
                this.songsMoodRecordActivity_iv_chorusLyricSelectAIView.setImageResource(R.drawable.library_unselected_dot);
                this.songsMoodRecordActivity_iv_chorusLyricSelectHandView.setImageResource(R.drawable.library_selected_dot);
                this.songsMoodRecordActivity_tv_chorusLyricSelectAIView.setTextColor(whiteColor);
                this.songsMoodRecordActivity_tv_chorusLyricSelectHandView.setTextColor(redColor);
                this.songsMoodRecordActivity_lv_lyric.setMode(1);
                this.songsMoodRecordActivity_lv_lyricForSing.setMode(5);
                this.songsMoodRecordActivity_ll_sing_type.setVisibility(View.VISIBLE);
                this.songsMoodRecordActivity_ll_recordHeadsetHint.setVisibility(View.GONE);
                this.songsMoodRecordActivity_ll_bitRate.setVisibility(View.GONE);

                // The image is loaded without a target view and applied in the listener. A
                // successful load fills the self and first chorus avatars, while only the default
                // path sets the second chorus avatar.
                ImageLoader.ins().displayImage(BaseUserConfig.ins().getUserPortrait(), ImageLoader.ins().buildNoneViewImageAware(), new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String uri, View view) {
                        setDefaultAvatar();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // A null or recycled bitmap falls back to the default heads.
                        if (null != loadedImage
                                && !loadedImage.isRecycled()) {
                            SongsMoodRecordActivity.this.songsMoodRecordActivity_iv_sing_self_sing.setImageBitmap(loadedImage);
                            songsMoodRecordActivity_iv_sing_chorus_sing.setImageBitmap(loadedImage);
                        } else {
                            setDefaultAvatar();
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
                        SongsMoodRecordActivity.this.songsMoodRecordActivity_iv_sing_self_sing.setImageResource(R.drawable.public_default_head);
                        SongsMoodRecordActivity.this.songsMoodRecordActivity_iv_sing_chorus_sing.setImageResource(R.drawable.public_default_head);

                        SongsMoodRecordActivity.this.songsMoodRecordActivity_iv_sing_chorus_sing_2.setImageResource(R.drawable.public_default_head);
                    }

                });
            }
        } else {
            this.songsMoodRecordActivity_lv_lyric.setMode(0);
            this.songsMoodRecordActivity_lv_lyricForSing.setMode(4);
            this.songsMoodRecordActivity_ll_sing_type.setVisibility(View.GONE);

            this.songsMoodRecordActivity_ll_recordHeadsetHint.setVisibility(View.VISIBLE);
            this.showAccompanyBitRate();
        }
    }

    @Override
    public void onReceivedShowMoodChorusHintDialog() {
        // Each call builds and shows a new dialog.
        MoodChorusAIIdentifyDialog moodChorusAIIdentifyDialog = MoodChorusAIIdentifyDialog.make(SongsMoodRecordActivity.this);
        DialogHint hint = DialogHint.make(moodChorusAIIdentifyDialog);
        hint.show();
    }

    @Override
    public void onReceivedShowChorusSoloMode(boolean show) {
        if (show) {
            this.songsMoodRecordActivity_cssv_chorusSoloView.setVisibility(View.VISIBLE);
        } else {
            this.songsMoodRecordActivity_cssv_chorusSoloView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedShowChorusAiIdentifyHintView(boolean show) {
        this.songsMoodRecordActivity_rl_chorusAiIdentifyHintView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReceivedSyncCharacterToSingLyricView(int character, int mode) {
        // Mode 0 switches the destination character, 2 the chorus character, and any other mode
        // the source character.
        switch (mode) {
            case 0:
                this.songsMoodRecordActivity_lv_lyricForSing.switchDestinationCharacter(character);
                break;
            case 2:
                SongsMoodRecordActivity.this.songsMoodRecordActivity_lv_lyricForSing.switchChorusCharacter(character);
                break;
            default:
                this.songsMoodRecordActivity_lv_lyricForSing.switchSourceCharacter(character);
                break;
        }

    }

    @Override
    public void onReceivedShowVideoChorusMongolia(int mode) {
        MoodVideoRecordHolder holder = this.mVideoHolder;
        if (null != holder) {
            // Only the video holder has the overlay; mode 1 turns it on and anything else turns it
            // off.
            holder.enableChorusMongolia(mode == 1);
        }
    }

    @Override
    public void onReceiveRecordSingedLyricLine(int singedLyricLine) {
        this.songsMoodRecordActivity_lv_lyricForSing.recordVoiceIdentified(singedLyricLine);

    }

    @Override
    public void onReceivedShowSelectLyricHintPopup() {
        // The popup is anchored on the preview lyric at the x position of its select icon.
        showMoodRecordSelectLyricPopup(songsMoodRecordActivity_lv_lyric, songsMoodRecordActivity_lv_lyric.provideSelectIconCenterX());
    }

    @Override
    public void onReceivedResetLyricSingedIndex(int index) {
        songsMoodRecordActivity_lv_lyricForSing.clearVoiceIdentifiedRecord(index);
    }

    @Override
    public void onReceivedShowChorusAiIdentifyBubbleInstructions() {
        // The bubble is suppressed while the success popup is on screen.
        boolean isSuccessPopShow = mAiIdentifySuccessPopup != null && mAiIdentifySuccessPopup.isShowing();
        if (isSuccessPopShow) {
            return;
        }
        showChorusAiIdentifyBubblePopup(songsMoodRecordActivity_rl_chorusAiIdentifyHintView);
    }

    @Override
    public void onReceivedDismissChorusAiIdentifyBubbleInstructions() {
        dismissChorusAiIdentifyBubblePopup();
    }

    @Override
    public void onReceivedShowChorusAiIdentifySuccessInstructions() {
        // The bubble is dismissed so it cannot overlap the success popup.
        dismissChorusAiIdentifyBubblePopup();
        showChorusAiIdentifySuccessPopup(songsMoodRecordActivity_rl_chorusAiIdentifyHintView);

    }

    @Override
    public void onReceivedDismissChorusAiIdentifySuccessInstructions() {
        dismissChorusAiIdentifySuccessPopup();
    }

    /**
     * A queue start records its time and starts the play animation, restoring the animation
     * drawable and its background first if an earlier stop cleared them. A stop less than 500 ms
     * after the start is ignored. For example, a start at 1000 with a stop at 1300 keeps playing,
     * while a stop at 1600 stops it, clears the drawable and sets the idle background.
     */
    @Override
    public void onReceiveShowIdentificationVoice(int queuePlayTime, boolean isQueueStart) {
        if (isQueueStart) {
            mLastAnimationStartTime = queuePlayTime;

            Drawable mDrawable = songsMoodRecordActivity_iv_chorusAiIdentifyPlayView.getDrawable();
            if (mDrawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) mDrawable;
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            } else {
                songsMoodRecordActivity_iv_chorusAiIdentifyBgView.setImageResource(R.drawable.library_ai_icon_noface_50);
                songsMoodRecordActivity_iv_chorusAiIdentifyPlayView.setImageDrawable(ContextCompat.getDrawable(SongsMoodRecordActivity.this, R.drawable.animation_list_chorus_ai_play));
                mDrawable = songsMoodRecordActivity_iv_chorusAiIdentifyPlayView.getDrawable();
                if (mDrawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) mDrawable;
                    if (!animationDrawable.isRunning()) {
                        animationDrawable.start();
                    }
                }
            }
        } else {
            int timeDuring = queuePlayTime - mLastAnimationStartTime;


            if (timeDuring < 500) {
                return;
            }

            Drawable mDrawable = songsMoodRecordActivity_iv_chorusAiIdentifyPlayView.getDrawable();
            if (mDrawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) mDrawable;
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }
            songsMoodRecordActivity_iv_chorusAiIdentifyPlayView.setImageDrawable(null);
            songsMoodRecordActivity_iv_chorusAiIdentifyBgView.setImageResource(R.drawable.library_ai_icon_50);
        }
    }

    @Override
    public void onReceivedShowSmartGuideSingHintInstructions() {
        // Shows a light hint above the guide button for 3000 ms.
        PopupHint.make(PopupConfig.Type.LightAbove, this, songsMoodRecordActivity_ll_guide, R.string.mood_record_guide_smart_mode_hint).show(3000L);
    }

    @Override
    public void onReceivedChangeSelfOrChorusSing(int streamId) {
        // Stream 1 highlights the self-sing button and selects the source lyric; any other value
        // highlights the chorus-sing button and selects the chorus lyric.
        if (streamId == 1) {
            this.songsMoodRecordActivity_tv_sing_self_sing.setTextColor(ContextCompat.getColor(SongsMoodRecordActivity.this, R.color.color_ff583c));
            this.songsMoodRecordActivity_tv_sing_chorus_sing.setTextColor(ContextCompat.getColor(SongsMoodRecordActivity.this, R.color.yc_white_40));
            this.songsMoodRecordActivity_ll_sing_self_sing.setBackgroundResource(R.drawable.shape_solid_none_stroke_ff583c_1_5dp_radius_15dp);
            this.songsMoodRecordActivity_ll_sing_chorus_sing.setBackgroundResource(R.drawable.shape_solid_none_stroke_white40_1dp_radius_15dp);
            this.songsMoodRecordActivity_lv_lyric.setSelectSource();

        } else {
            this.songsMoodRecordActivity_tv_sing_self_sing.setTextColor(ContextCompat.getColor(SongsMoodRecordActivity.this, R.color.yc_white_40));
            this.songsMoodRecordActivity_tv_sing_chorus_sing.setTextColor(ContextCompat.getColor(SongsMoodRecordActivity.this, R.color.color_b238ff));
            this.songsMoodRecordActivity_ll_sing_self_sing.setBackgroundResource(R.drawable.shape_solid_none_stroke_white40_1dp_radius_15dp);
            this.songsMoodRecordActivity_ll_sing_chorus_sing.setBackgroundResource(R.drawable.shape_solid_none_stroke_b238ff_1_5dp_radius_15dp);
            this.songsMoodRecordActivity_lv_lyric.setSelectChorus();
        }
    }

    @Override
    public void onReceivedAutoResumeRecord() {
        // Auto-resume goes through the same drag guard and resume-row path as a tap on the lyric.
        if (songsMoodRecordActivity_lv_lyricForSing.isDragging()
                || songsMoodRecordActivity_lv_lyricForSing.isFlinging()) {
            return;
        }
        mPresenter.pauseOrResumeRecord(songsMoodRecordActivity_lv_lyricForSing.getCurrentScrolledToRowIndex());
    }

    @Override
    protected SongsMoodRecordContract.IPresenter providePresenter() {
        return new SongsMoodRecordPresenter();
    }

    @Override
    protected SongsMoodRecordContract.IModel provideModel() {
        return new SongsMoodRecordModel();
    }

    @Override
    protected void onInitFuture() {
        super.onInitFuture();
        // Status bar support is enabled after the base initialisation has run.
        super.supportStatusBar(true);
    }

    @Override
    protected void initViews() {
        // The layout has to be inflated before any lookup. The retry listener puts the content
        // back into loading state and asks the presenter to retry initialisation.
        super.setContentView(R.layout.activity_mood_record_songs);
        this.songsMoodRecordActivity_fl_root = super.findViewById(R.id.songsMoodRecordActivity_fl_root);
        this.songsMoodRecordActivity_sfl_content = super.findViewById(R.id.songsMoodRecordActivity_sfl_content);
        super.supportTitleView(this.songsMoodRecordActivity_sfl_content, true);
        this.songsMoodRecordActivity_sfl_content.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {

            @Override
            public void onRetry() {
                songsMoodRecordActivity_sfl_content.setState(1);
                mPresenter.retryInit();
            }

        });
        this.songsMoodRecordActivity_fl_close = super.findViewById(R.id.songsMoodRecordActivity_fl_close);
        super.supportTitleView(this.songsMoodRecordActivity_fl_close, true);
        this.songsMoodRecordActivity_cl_titleArea = super.findViewById(R.id.songsMoodRecordActivity_cl_titleArea);
        this.songsMoodRecordActivity_cl_titleArea_other = super.findViewById(R.id.songsMoodRecordActivity_cl_titleArea_other);
        this.songsMoodRecordActivity_tv_title = super.findViewById(R.id.songsMoodRecordActivity_tv_title);
        this.songsMoodRecordActivity_tv_recordProgress = super.findViewById(R.id.songsMoodRecordActivity_tv_recordProgress);
        this.songsMoodRecordActivity_tv_recordMax = super.findViewById(R.id.songsMoodRecordActivity_tv_recordMax);
        this.songsMoodRecordActivity_tv_bitRate = super.findViewById(R.id.songsMoodRecordActivity_tv_bitRate);
        this.songsMoodRecordActivity_ll_bitRate = super.findViewById(R.id.songsMoodRecordActivity_ll_bitRate);
        this.songsMoodRecordActivity_iv_bitRate = super.findViewById(R.id.songsMoodRecordActivity_iv_bitRate);
        this.songsMoodRecordActivity_iv_collect = super.findViewById(R.id.songsMoodRecordActivity_iv_collect);
        this.songsMoodRecordActivity_ll_recordProgressArea = super.findViewById(R.id.songsMoodRecordActivity_ll_recordProgressArea);
        this.songsMoodRecordActivity_iv_recordPoint = super.findViewById(R.id.songsMoodRecordActivity_iv_recordPoint);
        this.songsMoodRecordActivity_slpb_recordProgress = super.findViewById(R.id.songsMoodRecordActivity_slpb_recordProgress);
        this.songsMoodRecordActivity_lv_lyric = super.findViewById(R.id.songsMoodRecordActivity_lv_lyric);
        // The preview lyric takes touches in mode 0. The sing lyric starts in mode 4 with a row
        // indicator progress, and gets touch handling only during preparation.
        this.songsMoodRecordActivity_lv_lyric.setItemDecoration(new MoodRecordLyricViewDecoration());
        this.songsMoodRecordActivity_lv_lyric.enableTouch(true);
        this.songsMoodRecordActivity_lv_lyric.setMode(0);
        this.songsMoodRecordActivity_lv_lyricForSing = super.findViewById(R.id.songsMoodRecordActivity_lv_lyricForSing);
        this.songsMoodRecordActivity_lv_lyricForSing.setItemDecoration(new MoodRecordLyricViewDecoration());
        this.songsMoodRecordActivity_lv_lyricForSing.setMode(4);
        this.songsMoodRecordActivity_lv_lyricForSing.enableRowIndicatorProgress(true);
        this.songsMoodRecordActivity_ll_noneLyric = super.findViewById(R.id.songsMoodRecordActivity_ll_noneLyric);
        this.songsMoodRecordActivity_ll_skip = super.findViewById(R.id.songsMoodRecordActivity_ll_skip);
        this.songsMoodRecordActivity_fl_hideSkip = super.findViewById(R.id.songsMoodRecordActivity_fl_hideSkip);
        this.songsMoodRecordActivity_tv_skip = super.findViewById(R.id.songsMoodRecordActivity_tv_skip);
        this.songsMoodRecordActivity_fl_hideSkip.setOnClickListener(this.mClickListener);
        this.songsMoodRecordActivity_tv_skip.setOnClickListener(this.mClickListener);
        this.songsMoodRecordActivity_rl_bottomArea = super.findViewById(R.id.songsMoodRecordActivity_rl_bottomArea);
        this.songsMoodRecordActivity_tv_scrollLyricResumeHint = super.findViewById(R.id.songsMoodRecordActivity_tv_scrollLyricResumeHint);
        this.songsMoodRecordActivity_tv_resourceProgress = super.findViewById(R.id.songsMoodRecordActivity_tv_resourceProgress);
        this.songsMoodRecordActivity_tv_downloadingAccompanyHint = super.findViewById(R.id.songsMoodRecordActivity_tv_downloadingAccompanyHint);
        this.songsMoodRecordActivity_scpb_downloadingResourceProgress = super.findViewById(R.id.songsMoodRecordActivity_scpb_downloadingResourceProgress);
        this.songsMoodRecordActivity_iv_recordButton = super.findViewById(R.id.songsMoodRecordActivity_iv_recordButton);
        this.songsMoodRecordActivity_mvsv_musicVideoSwitch = super.findViewById(R.id.songsMoodRecordActivity_mvsv_musicVideoSwitch);
        this.songsMoodRecordActivity_ll_recordControlArea = super.findViewById(R.id.songsMoodRecordActivity_ll_recordControlArea);
        this.songsMoodRecordActivity_ll_recordHeadsetHint = super.findViewById(R.id.songsMoodRecordActivity_ll_recordHeadsetHint);
        this.songsMoodRecordActivity_iv_recordHeadsetHintIcon = super.findViewById(R.id.songsMoodRecordActivity_iv_recordHeadsetHintIcon);
        this.songsMoodRecordActivity_tv_recordHeadsetHintDesc = super.findViewById(R.id.songsMoodRecordActivity_tv_recordHeadsetHintDesc);
        this.songsMoodRecordActivity_fl_pauseOrResume = super.findViewById(R.id.songsMoodRecordActivity_fl_pauseOrResume);
        this.songsMoodRecordActivity_iv_pauseOrResume = super.findViewById(R.id.songsMoodRecordActivity_iv_pauseOrResume);
        this.songsMoodRecordActivity_ll_rerecord = super.findViewById(R.id.songsMoodRecordActivity_ll_rerecord);
        this.songsMoodRecordActivity_ll_guide = super.findViewById(R.id.songsMoodRecordActivity_ll_guide);
        this.songsMoodRecordActivity_iv_guide = super.findViewById(R.id.songsMoodRecordActivity_iv_guide);
        this.songsMoodRecordActivity_tv_guide = super.findViewById(R.id.songsMoodRecordActivity_tv_guide);
        this.songsMoodRecordActivity_ll_volume = super.findViewById(R.id.songsMoodRecordActivity_ll_volume);
        this.songsMoodRecordActivity_ll_stop = super.findViewById(R.id.songsMoodRecordActivity_ll_stop);
        this.songsMoodRecordActivity_ll_selectPart = super.findViewById(R.id.songsMoodRecordActivity_ll_selectPart);
        this.songsMoodRecordActivity_ll_faceSticker = super.findViewById(R.id.songsMoodRecordActivity_ll_faceSticker);
        this.songsMoodRecordActivity_ll_uploadUser = super.findViewById(R.id.songsMoodRecordActivity_ll_uploadUser);
        this.songsMoodRecordActivity_iv_uploadUserAvatar = super.findViewById(R.id.songsMoodRecordActivity_iv_uploadUserAvatar);
        this.songsMoodRecordActivity_tv_uploadUserName = super.findViewById(R.id.songsMoodRecordActivity_tv_uploadUserName);
        this.songsMoodRecordActivity_cssv_chorusSoloView = super.findViewById(R.id.songsMoodRecordActivity_cssv_chorusSoloView);
        this.songsMoodRecordActivity_cssv_chorusSoloSwitchView = super.findViewById(R.id.songsMoodRecordActivity_cssv_chorusSoloSwitchView);
        this.songsMoodRecordActivity_ll_chorusLyricSelectView = super.findViewById(R.id.songsMoodRecordActivity_ll_chorusLyricSelectView);
        // The AI and manual selector rows are held only as locals, because they are needed just to
        // attach click listeners.
        View chorusLyricSelectAIView = super.findViewById(R.id.songsMoodRecordActivity_ll_chorusLyricSelectAIView);
        View chorusLyricSelectHandView = super.findViewById(R.id.songsMoodRecordActivity_ll_chorusLyricSelectHandView);
        this.songsMoodRecordActivity_iv_chorusLyricSelectAIView = super.findViewById(R.id.songsMoodRecordActivity_iv_chorusLyricSelectAIView);
        this.songsMoodRecordActivity_iv_chorusLyricSelectHandView = super.findViewById(R.id.songsMoodRecordActivity_iv_chorusLyricSelectHandView);
        this.songsMoodRecordActivity_fl_chorusSelectHintView = super.findViewById(R.id.songsMoodRecordActivity_fl_chorusSelectHintView);
        this.songsMoodRecordActivity_tv_chorusLyricSelectAIView = super.findViewById(R.id.songsMoodRecordActivity_tv_chorusLyricSelectAIView);
        this.songsMoodRecordActivity_iv_chorusAiIdentifyBgView = super.findViewById(R.id.songsMoodRecordActivity_iv_chorusAiIdentifyBgView);
        this.songsMoodRecordActivity_iv_chorusAiIdentifyPlayView = super.findViewById(R.id.songsMoodRecordActivity_iv_chorusAiIdentifyPlayView);
        this.songsMoodRecordActivity_tv_chorusLyricSelectHandView = super.findViewById(R.id.songsMoodRecordActivity_tv_chorusLyricSelectHandView);
        this.songsMoodRecordActivity_rl_chorusAiIdentifyHintView = super.findViewById(R.id.songsMoodRecordActivity_rl_chorusAiIdentifyHintView);
        this.songsMoodRecordActivity_tv_feedback = super.findViewById(R.id.songsMoodRecordActivity_tv_feedback);
        this.songsMoodRecordActivity_ll_sing_type = super.findViewById(R.id.songsMoodRecordActivity_ll_sing_type);
        this.songsMoodRecordActivity_ll_sing_self_sing = super.findViewById(R.id.songsMoodRecordActivity_ll_sing_self_sing);
        this.songsMoodRecordActivity_ll_sing_chorus_sing = super.findViewById(R.id.songsMoodRecordActivity_ll_sing_chorus_sing);
        this.songsMoodRecordActivity_tv_sing_self_sing = super.findViewById(R.id.songsMoodRecordActivity_tv_sing_self_sing);
        this.songsMoodRecordActivity_tv_sing_chorus_sing = super.findViewById(R.id.songsMoodRecordActivity_tv_sing_chorus_sing);
        this.songsMoodRecordActivity_iv_sing_self_sing = super.findViewById(R.id.songsMoodRecordActivity_iv_sing_self_sing);
        this.songsMoodRecordActivity_iv_sing_chorus_sing = super.findViewById(R.id.songsMoodRecordActivity_iv_sing_chorus_sing);
        this.songsMoodRecordActivity_iv_sing_chorus_sing_2 = super.findViewById(R.id.songsMoodRecordActivity_iv_sing_chorus_sing_2);


        // The bottom bar is configured first, then the headset hint is laid out for the pre-record
        // state with no anchor.
        super.getViewConfigurator().configBottomBarLayout(this.songsMoodRecordActivity_ll_recordControlArea, this.songsMoodRecordActivity_ll_stop, null, this.songsMoodRecordActivity_tv_scrollLyricResumeHint, null);
        super.getViewConfigurator().configHeadsetHint(null, this.songsMoodRecordActivity_ll_recordHeadsetHint, false, 720, 900);

        this.songsMoodRecordActivity_tv_downloadingLyricHint = super.findViewById(R.id.songsMoodRecordActivity_tv_downloadingLyricHint);
        this.songsMoodRecordActivity_mlv_muteLamp = super.findViewById(R.id.songsMoodRecordActivity_mlv_muteLamp);


        // If the asset font fails to load, the percent text keeps its default typeface.
        try {
            Typeface typeface = Typeface.createFromAsset(super.getAssets(), "fonts/Kelson Sans Bold.ttf");
            this.songsMoodRecordActivity_tv_resourceProgress.setTypeface(typeface);
        } catch (Exception ignore) {
        }

        // The sing lyric's click listener is not set here; record preparation attaches or removes
        // it depending on mode.
        this.songsMoodRecordActivity_ll_bitRate.setOnClickListener(this.mClickListener);
        this.songsMoodRecordActivity_fl_close.setOnClickListener(this.mClickListener);
        this.songsMoodRecordActivity_iv_recordButton.setOnClickListener(this.mClickListener);
        this.songsMoodRecordActivity_fl_pauseOrResume.setOnClickListener(this.mClickListener);
        this.songsMoodRecordActivity_ll_rerecord.setOnClickListener(this.mClickListener);
        this.songsMoodRecordActivity_ll_guide.setOnClickListener(this.mClickListener);
        this.songsMoodRecordActivity_ll_volume.setOnClickListener(this.mClickListener);
        this.songsMoodRecordActivity_ll_stop.setOnClickListener(this.mClickListener);
        this.songsMoodRecordActivity_ll_selectPart.setOnClickListener(this.mClickListener);
        this.songsMoodRecordActivity_ll_faceSticker.setOnClickListener(this.mClickListener);
        this.songsMoodRecordActivity_ll_recordHeadsetHint.setOnClickListener(this.mClickListener);
        this.songsMoodRecordActivity_mvsv_musicVideoSwitch.setListener(this.mMusicVideoSwitchListener);
        this.songsMoodRecordActivity_cssv_chorusSoloSwitchView.setListener(this.mCharacterSwitchListener);
        chorusLyricSelectHandView.setOnClickListener(this.mClickListener);
        chorusLyricSelectAIView.setOnClickListener(this.mClickListener);
        this.songsMoodRecordActivity_fl_chorusSelectHintView.setOnClickListener(this.mClickListener);
        this.songsMoodRecordActivity_tv_feedback.setOnClickListener(this.mClickListener);
        this.songsMoodRecordActivity_ll_sing_self_sing.setOnClickListener(this.mClickListener);
        this.songsMoodRecordActivity_ll_sing_chorus_sing.setOnClickListener(this.mClickListener);


    }

    @Override
    protected void initData() {

    }

    /**
     * Returns if a slide-in already exists. Any slide-out is stopped with its listeners removed,
     * so its end cannot clear state. The button then slides from its current translation to 0 over
     * 500 ms. On API 19 and above, pause leaves the view where it stopped, and the new animation
     * starts from that point.
     */
    private void showSkipTranslateInAnim() {
        if (null != this.mSkipTranslateInAnimator
                || null == this.songsMoodRecordActivity_ll_skip) {
            return;
        }
        Animator inAnimator = this.mSkipTranslateOutAnimator;
        this.mSkipTranslateOutAnimator = null;
        if (null != inAnimator) {
            inAnimator.removeAllListeners();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                inAnimator.pause();
            } else {
                inAnimator.end();
            }
        }
        float skipTranslateX = this.songsMoodRecordActivity_ll_skip.getTranslationX();
        // The slide starts from the current translation, so a half-finished slide-out continues
        // smoothly from where it stopped.
        Animator animator = this.mSkipTranslateInAnimator = ObjectAnimator.ofFloat(this.songsMoodRecordActivity_ll_skip, "translationX", new float[]{skipTranslateX, 0});
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                // The identity check keeps a stale animator's end from clearing state that belongs
                // to a newer animation.
                if (animation == SongsMoodRecordActivity.this.mSkipTranslateInAnimator) {
                    SongsMoodRecordActivity.this.mSkipTranslateInAnimator = null;
                    SongsMoodRecordActivity.this.isSkipAnimatorRunning = false;
                }
            }

        });
        animator.setDuration(500);
        this.isSkipAnimatorRunning = true;
        this.isSkipIn = true;
        animator.start();
    }

    /**
     * Works only while the button is in or sliding in, and stops any slide-in. A manual call
     * animates to -110dp over 500 ms and keeps isSkipIn true until the animation ends. A
     * non-manual call snaps straight there and clears both flags.
     */
    private void showSkipTranslateOutAnim(boolean manual) {
        if (null != this.mSkipTranslateOutAnimator
                || null == this.songsMoodRecordActivity_ll_skip) {
            return;
        }
        if(!isSkipIn){
            return;
        }
        Animator inAnimator = this.mSkipTranslateInAnimator;
        this.mSkipTranslateInAnimator = null;
        if (null != inAnimator) {
            inAnimator.removeAllListeners();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                inAnimator.pause();
            } else {
                inAnimator.end();
            }
        }

        if (manual) {
            float skipTranslateX = this.songsMoodRecordActivity_ll_skip.getTranslationX();
            Animator animator = this.mSkipTranslateOutAnimator = ObjectAnimator.ofFloat(this.songsMoodRecordActivity_ll_skip, "translationX", new float[]{skipTranslateX, -mDipPxConversion.dip2Px(110)});
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeAllListeners();
                    if (animation == SongsMoodRecordActivity.this.mSkipTranslateOutAnimator) {
                        SongsMoodRecordActivity.this.mSkipTranslateOutAnimator = null;
                        SongsMoodRecordActivity.this.isSkipAnimatorRunning = false;
                        SongsMoodRecordActivity.this.isSkipIn = false;
                    }
                }

            });
            animator.setDuration(500);
            this.isSkipAnimatorRunning = true;
            animator.start();
        } else {
            this.songsMoodRecordActivity_ll_skip.setTranslationX(-mDipPxConversion.dip2Px(110));
            this.isSkipAnimatorRunning = false;
            this.isSkipIn = false;
        }
    }

    /**
     * Stops both animators with their listeners removed and snaps the button to -110dp. It does
     * nothing when the button is not in.
     */
    private void resetSkipTranslate() {
        if (null == this.songsMoodRecordActivity_ll_skip
                || !isSkipIn) {
            return;
        }
        //暂停动画
        Animator inAnimator = this.mSkipTranslateInAnimator;
        this.mSkipTranslateInAnimator = null;
        if (null != inAnimator) {
            inAnimator.removeAllListeners();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                inAnimator.pause();
            } else {
                inAnimator.end();
            }
        }

        Animator outAnimator = this.mSkipTranslateOutAnimator;
        this.mSkipTranslateOutAnimator = null;
        if (null != outAnimator) {
            outAnimator.removeAllListeners();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                outAnimator.pause();
            } else {
                // Older APIs end the out-animator, which jumps it to its final value.
                outAnimator.end();
            }
        }
        this.songsMoodRecordActivity_ll_skip.setTranslationX(-mDipPxConversion.dip2Px(110));
        this.isSkipAnimatorRunning = false;
        this.isSkipIn = false;
    }

    /**
     * Replaces any existing guide popup, which reuses the low-volume popup class with the given
     * text. If the anchor is not laid out yet, it waits for layout as the part-lyric hint does.
     */
    private void showGuideSingPopup(final View anchor, final int hintStringResId) {
        this.dismissGuideSingPopup(false);
        if (ViewCompat.isLaidOut(anchor)) {
            this.mGuideSingHintPopup = new MoodRecordLowVolumePopup(getLayoutInflater(), hintStringResId, anchor);
            this.mGuideSingHintPopup.show();
        } else {
            this.isWaitingShowGuideSingHint = true;
            anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (SongsMoodRecordActivity.this.isWaitingShowGuideSingHint) {
                        if (ViewCompat.isLaidOut(anchor)) {
                            anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            SongsMoodRecordActivity.this.mGuideSingHintPopup = new MoodRecordLowVolumePopup(getLayoutInflater(), hintStringResId, anchor);
                            SongsMoodRecordActivity.this.mGuideSingHintPopup.show();
                        }
                    } else {
                        anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }

            });
        }
    }

    private void dismissGuideSingPopup(boolean animate) {
        this.isWaitingShowGuideSingHint = false;
        if (null != this.mGuideSingHintPopup
                && this.mGuideSingHintPopup.isShowing()) {
            this.mGuideSingHintPopup.dismiss(animate);
        }
        this.mGuideSingHintPopup = null;
    }

    /**
     * Replaces any existing bubble and shows it on the anchor, or waits for the anchor's layout
     * while the waiting flag stays set.
     */
    private void showChorusAiIdentifyBubblePopup(final View anchor) {
        this.dismissChorusAiIdentifyBubblePopup();
        if (ViewCompat.isLaidOut(anchor)) {
            mAiIdentifyBubblePopup = new ChorusAiIdentifyBubblePopup(this);
            mAiIdentifyBubblePopup.show(anchor);
        } else {
            this.isWaitingShowAiIdentifyBubbleHint = true;
            anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (SongsMoodRecordActivity.this.isWaitingShowAiIdentifyBubbleHint) {
                        if (ViewCompat.isLaidOut(anchor)) {
                            anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            mAiIdentifyBubblePopup = new ChorusAiIdentifyBubblePopup(SongsMoodRecordActivity.this);
                            mAiIdentifyBubblePopup.show(anchor);
                        }
                    } else {
                        anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }

            });
        }
    }

    private void dismissChorusAiIdentifyBubblePopup() {
        this.isWaitingShowAiIdentifyBubbleHint = false;
        if (null != this.mAiIdentifyBubblePopup
                && this.mAiIdentifyBubblePopup.isShowing()) {
            this.mAiIdentifyBubblePopup.dismiss();
        }
        this.mAiIdentifyBubblePopup = null;
    }

    /**
     * Same waiting pattern for the success popup, replacing any existing one first.
     */
    private void showChorusAiIdentifySuccessPopup(final View anchor) {
        this.dismissChorusAiIdentifySuccessPopup();
        if (ViewCompat.isLaidOut(anchor)) {
            mAiIdentifySuccessPopup = new ChorusAiIdentifySuccessPopup(this);
            mAiIdentifySuccessPopup.show(anchor);
        } else {
            this.isWaitingShowAiIdentifySuccessHint = true;
            anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (SongsMoodRecordActivity.this.isWaitingShowAiIdentifySuccessHint) {
                        if (ViewCompat.isLaidOut(anchor)) {
                            anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            mAiIdentifySuccessPopup = new ChorusAiIdentifySuccessPopup(SongsMoodRecordActivity.this);
                            mAiIdentifySuccessPopup.show(anchor);
                        }
                    } else {
                        anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }

            });
        }
    }

    private void dismissChorusAiIdentifySuccessPopup() {
        this.isWaitingShowAiIdentifySuccessHint = false;
        if (null != this.mAiIdentifySuccessPopup
                && this.mAiIdentifySuccessPopup.isShowing()) {
            this.mAiIdentifySuccessPopup.dismiss();
        }
        this.mAiIdentifySuccessPopup = null;
    }

    /**
     * The start offset is the hint row's end padding plus the text width minus the text's start
     * padding. For example, 12 + 200 - 8 gives 204, and the row slides from 204 to 0 over 330 ms
     * at a linear rate.
     */
    private void showHeadsetHint(int textViewWidth) {
        float transYStart = this.songsMoodRecordActivity_ll_recordHeadsetHint.getPaddingEnd() + textViewWidth - this.songsMoodRecordActivity_tv_recordHeadsetHintDesc.getPaddingStart();
        this.songsMoodRecordActivity_ll_recordHeadsetHint.setTranslationX(transYStart);
        this.mHeadsetHintAnimator = ObjectAnimator.ofFloat(this.songsMoodRecordActivity_ll_recordHeadsetHint, "translationX", new float[]{transYStart, 0});
        this.mHeadsetHintAnimator.setDuration(330L);
        this.mHeadsetHintAnimator.setInterpolator(new LinearInterpolator());
        this.mHeadsetHintAnimator.start();
    }

    /**
     * Slides from the current translation to the same offset as the show, then resets the
     * translation to 0 and hides the description. The collapsed row therefore rests untranslated
     * with the text gone.
     */
    private void dismissHeadsetHint(int textViewWidth) {
        float transYZEnd = this.songsMoodRecordActivity_ll_recordHeadsetHint.getPaddingEnd() + textViewWidth - this.songsMoodRecordActivity_tv_recordHeadsetHintDesc.getPaddingStart();
        this.mHeadsetHintAnimator = ObjectAnimator.ofFloat(this.songsMoodRecordActivity_ll_recordHeadsetHint, "translationX", new float[]{this.songsMoodRecordActivity_ll_recordHeadsetHint.getTranslationX(), transYZEnd});
        this.mHeadsetHintAnimator.setDuration(330L);
        this.mHeadsetHintAnimator.setInterpolator(new LinearInterpolator());
        this.mHeadsetHintAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                SongsMoodRecordActivity.this.songsMoodRecordActivity_ll_recordHeadsetHint.setTranslationX(0);
                SongsMoodRecordActivity.this.songsMoodRecordActivity_tv_recordHeadsetHintDesc.setVisibility(View.GONE);
            }

        });
        this.mHeadsetHintAnimator.start();
    }

    /**
     * Clears the waiting flag and removes the listeners before pausing, so that a stopped dismiss
     * animation does not hide the description afterwards.
     */
    private void pauseCurrentHeadsetHintAnimator() {
        this.isWaitingShowHeadsetHint = false;
        ObjectAnimator animator = this.mHeadsetHintAnimator;
        this.mHeadsetHintAnimator = null;
        if (null != animator) {
            animator.removeAllListeners();
            animator.pause();
        }
    }
}
