/*
 * Runs the screen where a user records a performance over a chord notation, with a swipeable
 * instrument picker, chord and lyric views, a metronome, headset and replay hints, and a progress
 * bar. User input reaches the presenter through a shared click listener, the pager callback and
 * the chord and lyric listeners set up in initViews. The presenter calls back through the many
 * onReceived… view methods, and those only toggle views, dialogs and animators. State shared
 * between them includes the lazily created pager adapter, the dialog and popup holders, two
 * animators, and flags that cancel hints still waiting for layout. initViews must have run before
 * any callback, since every callback dereferences the view fields it fills.
 */
package com.pelnoren.chunk.controller.activity.mood.record.play;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.lyric.accompanied.ChordView;
import com.pelnoren.chunk.app.lyric.accompanied.MusicInstrumentAccompaniedLyricView;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversionCache;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.AnimatableImageView;
import com.pelnoren.chunk.app.widget.GrabRoomRhythmView;
import com.pelnoren.chunk.app.widget.MusicInstrumentAccompaniedRecordButton;
import com.pelnoren.chunk.app.widget.SimpleLineProgressBar;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.penetration.PenetrationGuideViewDrawTouchTask;
import com.pelnoren.chunk.controller.activity.guide.music.MusicInstrumentAccompaniedGuideBizarreTypeDialog;
import com.pelnoren.chunk.controller.activity.guide.music.MusicInstrumentAccompaniedGuideCallback;
import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.adapter.mood.record.accompanied.MusicInstrumentsAdapter;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.dialog.mood.accompanied.MusicInstrumentAccompaniedReverberationDialog;
import com.pelnoren.chunk.controller.dialog.mood.accompanied.MusicInstrumentDialog;
import com.pelnoren.chunk.controller.popup.mood.record.PlayMoodRecordReplayPopup;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.mood.accompanied.ChordEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicFingeringEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedLyricEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentEntity;
import com.pelnoren.chunk.model.mood.accompanied.NotationTemplateEntity;
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * The presenter and model come from providePresenter and provideModel. Each onReceived… method is
 * a view-side reaction that changes only widgets and the animators and dialogs this class owns.
 */
public final class PlayMoodRecordActivity extends AbsMoodRecordActivity<PlayMoodRecordContract.IPresenter, PlayMoodRecordContract.IModel> implements PlayMoodRecordContract.IView {

    /**
     * Converts dip to px for the pager width, the guide cutout sizes and the lyric item spacing.
     */
    private final DipPxConversionCache mDipPxConversation = new DipPxConversionCache();

    /**
     * Does nothing when context is null. The Intent carries no extras; the launch arguments go to
     * PlayMoodRecordDataTransform.buildDataTransform before the start, so anything this screen
     * needs from them passes through that call and not through the Intent.
     */
    public static void open(Context context, int type, MoodRelatedAccompanyEntity musicInstrument, String notationId, NotationTemplateEntity notation, MoodSameTopicEntity sameTopic) {
        if (context == null) {
            return;
        }
        final Intent intent = new Intent(context, PlayMoodRecordActivity.class);
        PlayMoodRecordDataTransform.buildDataTransform(type, musicInstrument, notationId, notation, sameTopic);
        // Android requires the new-task flag when an activity is started from a context that is
        // not an Activity, such as an application or service context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    //主布局
    private FrameLayout playMoodRecordActivity_fl_root;
    /**
     * The state values used here are 1 while loading (including on retry), 2 when the notation
     * request fails, and 3 once content is shown.
     */
    private StateFrameLayout playMoodRecordActivity_sfl_content;
    private SimpleLineProgressBar playMoodRecordActivity_slpb_recordProgress;
    private FrameLayout playMoodRecordActivity_fl_close;
    private LinearLayout playMoodRecordActivity_ll_titleArea;
    private LinearLayout playMoodRecordActivity_ll_recordProgress;
    private TextView playMoodRecordActivity_tv_notationName;
    private TextView playMoodRecordActivity_tv_recordProgress;
    private TextView playMoodRecordActivity_tv_recordMax;
    private ImageView playMoodRecordActivity_iv_collect;
    private ChordView playMoodRecordActivity_cv_recordChord;
    private AnimatableImageView playMoodRecordActivity_iv_recordDrum;
    private RelativeLayout playMoodRecordActivity_rl_bottomCard;
    private MusicInstrumentAccompaniedLyricView playMoodRecordActivity_mialv_recordLyric;
    private GrabRoomRhythmView playMoodRecordActivity_grrv_recordAtmosphere;
    private LinearLayout playMoodRecordActivity_ll_rerecord;
    private LinearLayout playMoodRecordActivity_ll_volume;
    /**
     * The record button. Taps call startOrStopRecord(false), and the button's reset() and start()
     * follow the recording lifecycle callbacks below.
     */
    private MusicInstrumentAccompaniedRecordButton playMoodRecordActivity_miarb_button;
    private TextView playMoodRecordActivity_tv_downloadingResourceHint;
    private TextView playMoodRecordActivity_tv_text;
    private ImageView playMoodRecordActivity_iv_icon;
    private FrameLayout playMoodRecordActivity_fl_replay;
    private FrameLayout playMoodRecordActivity_fl_metronome;
    private ImageView playMoodRecordActivity_iv_metronomeIndicator;
    private LinearLayout playMoodRecordActivity_ll_recordHeadsetHint;
    private ImageView playMoodRecordActivity_iv_recordHeadsetHintIcon;
    private TextView playMoodRecordActivity_tv_recordHeadsetHintDesc;
    private TextView playMoodRecordActivity_tv_fingeringDownloading;
    private ImageView playMoodRecordActivity_iv_preMusicInstruments;
    private ImageView playMoodRecordActivity_iv_nextMusicInstruments;
    private FrameLayout playMoodRecordActivity_fl_musicInstrumentsArea;
    private ViewPager2 playMoodRecordActivity_vp_musicInstruments;
    private LinearLayout playMoodRecordActivity_ll_strongHint;
    private ImageView playMoodRecordActivity_iv_strongHintIcon;
    private TextView playMoodRecordActivity_tv_strongHintText;

    /**
     * Both arrow images use these options, which set musical_instrument_default as the drawable
     * for the neighbouring instrument icons.
     */
    private final DisplayImageOptions mMusicInstrumentOptions = LoadImageUtils.getBuilder(R.drawable.musical_instrument_default).build();
    /**
     * Created on the first onReceivedNotationInformation and reused afterwards. It is null before
     * that, which is why the scroll-state callback checks it.
     */
    private MusicInstrumentsAdapter mMusicInstrumentsAdapter;

    /**
     * A single listener serves all the clickable views registered in initViews, plus the collect
     * icon while it is visible, and it dispatches on the view id.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            // checkClickIntervalAvailable throttles taps. A rejected tap returns before anything
            // else, so it does not dismiss the low-volume popup either.
            if(!PlayMoodRecordActivity.this.checkClickIntervalAvailable()){
                return;
            }
            // Every accepted tap first slides away the low-volume popup, whichever control was
            // hit.
            onReceivedDismissLowVolumeHintInstructions(true);
            int vId = v.getId();
            if (vId == R.id.playMoodRecordActivity_fl_close) {
                mPresenter.handleBackPressed();
            } else if (vId == R.id.playMoodRecordActivity_ll_rerecord) {
                mPresenter.rerecord();
            } else if (vId == R.id.playMoodRecordActivity_ll_volume) {
                mPresenter.controlVolume();
            } else if (vId == R.id.playMoodRecordActivity_iv_recordDrum) {
                mPresenter.playHit();
                playMoodRecordActivity_iv_recordDrum.animateHitAnimation();
            } else if (vId == R.id.playMoodRecordActivity_iv_preMusicInstruments) {
                // The arrows step the pager by one page with no smooth scroll. If the new index
                // lands in an edge zone, the page callback then remaps it as described below.
                playMoodRecordActivity_vp_musicInstruments.setCurrentItem(playMoodRecordActivity_vp_musicInstruments.getCurrentItem() - 1, false);
            } else if (vId == R.id.playMoodRecordActivity_iv_nextMusicInstruments) {
                playMoodRecordActivity_vp_musicInstruments.setCurrentItem(playMoodRecordActivity_vp_musicInstruments.getCurrentItem() + 1, false);
            } else if (vId == R.id.playMoodRecordActivity_fl_replay) {
                mPresenter.openReplay();
            } else if (vId == R.id.playMoodRecordActivity_fl_metronome) {
                mPresenter.switchMetronome();
            } else if (vId == R.id.playMoodRecordActivity_miarb_button) {
                mPresenter.startOrStopRecord(false);
            } else if (vId == R.id.playMoodRecordActivity_iv_collect) {
                mPresenter.changedCollectStatus();
            } else if (vId == R.id.playMoodRecordActivity_ll_recordHeadsetHint) {
                // The hint row works as a toggle. A GONE description means the hint is collapsed
                // and should expand; otherwise it is dismissed.
                if (playMoodRecordActivity_tv_recordHeadsetHintDesc.getVisibility() == View.GONE) {
                    mPresenter.showHeadsetHint();
                } else {
                    mPresenter.dismissHeadsetHint();
                }
            } else if (vId == R.id.playMoodRecordActivity_ll_strongHint) {
                mPresenter.switchStrongHint();
            }
        }
    };

    /**
     * Holds the slide animation for the headset hint row. It is replaced on every show or dismiss,
     * and pauseCurrentHeadsetHintAnimator detaches and nulls it.
     */
    private ObjectAnimator mHeadsetHintAnimator;
    /**
     * Non-null only while the metronome needle is swinging. Start, stop and calibration all test
     * it.
     */
    private ObjectAnimator mMetronomeAnimator;

    /**
     * A dialog and the DialogHint that shows it are stored as a pair, and both are cleared
     * together when a visible dialog is closed.
     */
    private MusicInstrumentDialog mMusicInstrumentDialog;
    private DialogHint mMusicInstrumentDialogHint;

    private MusicInstrumentAccompaniedReverberationDialog mReverberationDialog;
    private DialogHint mReverberationDialogHint;

    /**
     * The replay hint popup currently shown, or null.
     */
    private PlayMoodRecordReplayPopup mReplayHintPopup;
    /**
     * True while a replay hint waits for the replay button to be laid out. Dismissing clears it,
     * and that cancels the pending show.
     */
    private boolean isWaitingReplayHint;
    /**
     * The last whole second written to the progress text, so the text is only reset when the
     * displayed second changes.
     */
    private int mPreRecordTimeSeconds;
    /**
     * True while a headset hint show waits for the description to get a measured width.
     * pauseCurrentHeadsetHintAnimator clears it to cancel that wait.
     */
    private boolean isWaitingShowHeadsetHint;

    /**
     * Makes the instrument pager wrap around. Only indices 2 through count-3 count as real
     * selections; the two indices at each end jump to a mirrored inner index. With count 7, index
     * 0 maps to 3, index 1 to 4, index 5 to 2 and index 6 to 3, so the presenter is only told
     * about indices 2 to 4.
     */
    private final ViewPager2.OnPageChangeCallback onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {

        // Updated in onPageScrollStateChanged, so onPageSelected can tell whether a drag or settle
        // is still running.
        private int mScrollState = ViewPager2.SCROLL_STATE_IDLE;

        // Acts only while the pager is idle. Selections that arrive during a drag or settle are
        // left to onPageScrollStateChanged, which repeats the same remap once the state returns to
        // idle.
        @Override
        public void onPageSelected(int position) {
            if (mScrollState == ViewPager2.SCROLL_STATE_IDLE) {
                final int count = mMusicInstrumentsAdapter.getItemCount();
                // With one page or none there is nothing to wrap, and the presenter is not
                // notified.
                if (count > 1) {
                    // The two edge cases call setCurrentItem again with no smooth scroll. That
                    // fires this method a second time with the inner index, and the presenter is
                    // notified on that pass.
                    if (position <= 1) {
                        playMoodRecordActivity_vp_musicInstruments.setCurrentItem(position + count - 4, false);
                    } else if (position >= count - 2) {
                        playMoodRecordActivity_vp_musicInstruments.setCurrentItem(position - count + 4, false);
                    } else {
                        // For an inner index, the presenter gets the selected instrument and the
                        // arrow images show the icons of the entries on either side. A missing
                        // neighbour is passed as an empty URL instead of null.
                        mPresenter.changeMusicInstrument(mMusicInstrumentsAdapter.getItem(position));
                        final MusicInstrumentEntity previousInstrumentEntity = mMusicInstrumentsAdapter.getItem(position - 1);
                        ImageLoader.ins().displayImage(previousInstrumentEntity == null ? "" : previousInstrumentEntity.getIcon(), playMoodRecordActivity_iv_preMusicInstruments, mMusicInstrumentOptions);
                        final MusicInstrumentEntity nextInstrumentEntity = mMusicInstrumentsAdapter.getItem(position + 1);
                        ImageLoader.ins().displayImage(nextInstrumentEntity == null ? "" : nextInstrumentEntity.getIcon(), playMoodRecordActivity_iv_nextMusicInstruments, mMusicInstrumentOptions);
                    }
                }
            }
        }

        // Once a drag or settle ends, the current item is remapped and applied the same way as in
        // onPageSelected, because selections made while the pager was moving were skipped there.
        @Override
        public void onPageScrollStateChanged(int state) {
            // The new state is stored before anything else, so that any onPageSelected fired by
            // the setCurrentItem calls below sees the current state.
            mScrollState = state;
            // The adapter check is needed because this callback is registered in initViews, before
            // any notation has created the adapter.
            if (state == ViewPager2.SCROLL_STATE_IDLE && mMusicInstrumentsAdapter != null) {
                final int position = playMoodRecordActivity_vp_musicInstruments.getCurrentItem();
                final int count = mMusicInstrumentsAdapter.getItemCount();
                if (count > 1) {
                    if (position <= 1) {
                        playMoodRecordActivity_vp_musicInstruments.setCurrentItem(position + count - 4, false);
                    } else if (position >= count - 2) {
                        playMoodRecordActivity_vp_musicInstruments.setCurrentItem(position - count + 4, false);
                    } else {
                        mPresenter.changeMusicInstrument(mMusicInstrumentsAdapter.getItem(position));
                        final MusicInstrumentEntity previousInstrumentEntity = mMusicInstrumentsAdapter.getItem(position - 1);
                        ImageLoader.ins().displayImage(previousInstrumentEntity == null ? "" : previousInstrumentEntity.getIcon(), playMoodRecordActivity_iv_preMusicInstruments, mMusicInstrumentOptions);
                        final MusicInstrumentEntity nextInstrumentEntity = mMusicInstrumentsAdapter.getItem(position + 1);
                        ImageLoader.ins().displayImage(nextInstrumentEntity == null ? "" : nextInstrumentEntity.getIcon(), playMoodRecordActivity_iv_nextMusicInstruments, mMusicInstrumentOptions);
                    }
                }
            }
        }

    };

    @Override
    public void onReceivedDisplayLoadingInstructions() {
        // State 1 shows the loading view of the content frame.
        playMoodRecordActivity_sfl_content.setState(1);
    }

    @Override
    public void onReceivedDismissLoadingInstructions() {
        // State 3 shows the content of the frame again.
        playMoodRecordActivity_sfl_content.setState(3);
    }

    /**
     * Hides every notation-dependent part of the screen and goes back to the loading state, ready
     * for onReceivedNotationInformation to fill it in again.
     */
    @Override
    public void onResetToInitialStatus() {
        playMoodRecordActivity_slpb_recordProgress.setVisibility(View.GONE);
        playMoodRecordActivity_ll_titleArea.setVisibility(View.GONE);
        playMoodRecordActivity_rl_bottomCard.setVisibility(View.GONE);
        playMoodRecordActivity_fl_replay.setVisibility(View.GONE);
        playMoodRecordActivity_fl_metronome.setVisibility(View.GONE);
        playMoodRecordActivity_mialv_recordLyric.setVisibility(View.GONE);
        playMoodRecordActivity_cv_recordChord.setVisibility(View.GONE);
        playMoodRecordActivity_tv_fingeringDownloading.setVisibility(View.GONE);
        playMoodRecordActivity_fl_musicInstrumentsArea.setVisibility(View.GONE);
        playMoodRecordActivity_iv_recordDrum.setVisibility(View.GONE);
        playMoodRecordActivity_sfl_content.setState(1);
    }

    /**
     * Fills the screen for a loaded notation. It shows the record controls, sizes the instrument
     * pager to the widest instrument name, loads the instrument list and selects
     * currentMusicInstrumentPosition, then sets up the chord and lyric views and switches the
     * frame to content.
     */
    @Override
    public void onReceivedNotationInformation(String notationName, MusicInstrumentAccompaniedLyricEntity musicInstrumentAccompaniedLyricEntity, boolean needReplay, List<MusicInstrumentEntity> musicInstrumentEntityList, int currentMusicInstrumentPosition, boolean openStrongHint, boolean showFeatureGuide) {

        playMoodRecordActivity_ll_rerecord.setVisibility(View.VISIBLE);
        playMoodRecordActivity_ll_volume.setVisibility(View.VISIBLE);

        // Before recording starts, the resource hint text invites the user to tap to record, and
        // the record button returns to its idle look.
        playMoodRecordActivity_tv_downloadingResourceHint.setText(R.string.mood_record_music_instrument_accompanied_click_start_record);
        playMoodRecordActivity_tv_downloadingResourceHint.setVisibility(View.VISIBLE);
        playMoodRecordActivity_miarb_button.reset();

        playMoodRecordActivity_rl_bottomCard.setVisibility(View.VISIBLE);
        playMoodRecordActivity_miarb_button.setVisibility(View.VISIBLE);

        // A spare name view is inflated but never attached; the pager is passed only so the layout
        // params resolve. It is measured unconstrained for each name to find the widest, which is
        // then used to size the pager.
        final TextView tvInstrumentName = (TextView) LayoutInflater.from(playMoodRecordActivity_vp_musicInstruments.getContext()).inflate(R.layout.part_music_instrument_name, playMoodRecordActivity_vp_musicInstruments, false);
        int maxTextNameWidth = 0;
        for (MusicInstrumentEntity instrumentEntity : musicInstrumentEntityList) {
            tvInstrumentName.setText(instrumentEntity.getName());
            tvInstrumentName.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            if (tvInstrumentName.getMeasuredWidth() > maxTextNameWidth) {
                maxTextNameWidth = tvInstrumentName.getMeasuredWidth();
            }
        }
        // With zero or one instrument there is nowhere to step to, so both arrows are hidden.
        if (musicInstrumentEntityList.size() <= 1) {
            playMoodRecordActivity_iv_preMusicInstruments.setVisibility(View.GONE);
            playMoodRecordActivity_iv_nextMusicInstruments.setVisibility(View.GONE);
        } else {
            playMoodRecordActivity_iv_preMusicInstruments.setVisibility(View.VISIBLE);
            playMoodRecordActivity_iv_nextMusicInstruments.setVisibility(View.VISIBLE);
        }
        // Width = widest name + 59dp, capped at the content width minus 120dp. For example, at 3
        // px per dp a widest name of 200 px gives 200 + 177 = 377 px, and a 1080 px frame caps it
        // at 1080 - 360 = 720 px, so the pager becomes 377 px wide.
        final int parentWidth = playMoodRecordActivity_sfl_content.getWidth() - mDipPxConversation.dip2Px(120);
        final int width = Math.min(maxTextNameWidth + mDipPxConversation.dip2Px(59), parentWidth);
        // The adapter and its click listener are set up once and kept for later notations.
        if (mMusicInstrumentsAdapter == null) {
            mMusicInstrumentsAdapter = new MusicInstrumentsAdapter();
            mMusicInstrumentsAdapter.setListener(new MusicInstrumentsAdapter.MusicInstrumentsAdapterListener() {
                @Override
                public void onMusicInstrumentClicked(int position, MusicInstrumentEntity musicInstrumentEntity) {
                    // A tap counts only on the page that is currently selected. Taps on
                    // neighbouring pages that are still visible are ignored.
                    if (playMoodRecordActivity_vp_musicInstruments == null || playMoodRecordActivity_vp_musicInstruments.getCurrentItem() != position) {
                        return;
                    }
                    mPresenter.showMusicInstrumentDetails(musicInstrumentEntity);
                }
            });
            playMoodRecordActivity_vp_musicInstruments.setAdapter(mMusicInstrumentsAdapter);
        }
        // If the pager already has the target width, the list is refreshed and the position set at
        // once. ViewPager2 ignores setCurrentItem for the index it is already idle on, so in that
        // case no page callback fires from this line.
        if (playMoodRecordActivity_vp_musicInstruments.getWidth() == width) {
            mMusicInstrumentsAdapter.refresh(musicInstrumentEntityList);
            playMoodRecordActivity_vp_musicInstruments.setCurrentItem(currentMusicInstrumentPosition, false);
        } else {
            final ViewGroup.LayoutParams layoutParams = playMoodRecordActivity_vp_musicInstruments.getLayoutParams();
            // The layout params are only written back when the width actually changes. Either way
            // the refresh waits for the next layout pass, so pages are built at the new width.
            if (layoutParams != null && layoutParams.width != width) {
                layoutParams.width = width;
                playMoodRecordActivity_vp_musicInstruments.setLayoutParams(layoutParams);
            }
            playMoodRecordActivity_vp_musicInstruments.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so it runs exactly once.
                    playMoodRecordActivity_vp_musicInstruments.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mMusicInstrumentsAdapter.refresh(musicInstrumentEntityList);
                    // If the pager already sits on the target index, setting that index again
                    // would not fire onPageSelected. So with the callback detached it first jumps
                    // to index 0, or to the last index when the target is 0, then returns to the
                    // target with the callback attached. That forces the presenter update and
                    // loads the neighbour icons.
                    if (playMoodRecordActivity_vp_musicInstruments.getCurrentItem() == currentMusicInstrumentPosition) {
                        playMoodRecordActivity_vp_musicInstruments.unregisterOnPageChangeCallback(onPageChangeCallback);
                        playMoodRecordActivity_vp_musicInstruments.setCurrentItem(currentMusicInstrumentPosition > 0 ? 0 : mMusicInstrumentsAdapter.getItemCount() - 1, false);
                        playMoodRecordActivity_vp_musicInstruments.registerOnPageChangeCallback(onPageChangeCallback);
                    }
                    playMoodRecordActivity_vp_musicInstruments.setCurrentItem(currentMusicInstrumentPosition, false);
                }
            });
        }
        playMoodRecordActivity_fl_musicInstrumentsArea.setVisibility(View.VISIBLE);
        playMoodRecordActivity_tv_notationName.setText(notationName);
        playMoodRecordActivity_ll_titleArea.setVisibility(View.VISIBLE);
        // The chord view starts from pitch 6 on every load; onReceivedRecordPitchChanged changes
        // it later.
        playMoodRecordActivity_cv_recordChord.setPitch(6);
        playMoodRecordActivity_cv_recordChord.setChords(musicInstrumentAccompaniedLyricEntity.mChords);
        playMoodRecordActivity_cv_recordChord.switchStrongerHint(openStrongHint);
        playMoodRecordActivity_cv_recordChord.setVisibility(View.VISIBLE);
        // The lyric view gets the new lyric entity, and its second argument is false when the
        // feature guide is about to show.
        playMoodRecordActivity_mialv_recordLyric.reset(musicInstrumentAccompaniedLyricEntity, !showFeatureGuide, false, false);
        playMoodRecordActivity_mialv_recordLyric.setVisibility(View.VISIBLE);
        // The replay button is shown only when needReplay is true, while the metronome toggle is
        // always shown.
        playMoodRecordActivity_fl_replay.setVisibility(needReplay ? View.VISIBLE : View.GONE);
        playMoodRecordActivity_fl_metronome.setVisibility(View.VISIBLE);
        playMoodRecordActivity_sfl_content.setState(3);
    }

    /**
     * Status 0 hides the collect icon and detaches its click handling. Status 2 shows the
     * collected drawable. Any other value shows the not-collected drawable. Both visible cases
     * attach the shared click listener.
     */
    @Override
    public void onReceivedCollectStatusChanged(int status) {
        if (status == 0) {
            playMoodRecordActivity_iv_collect.setVisibility(View.GONE);
            playMoodRecordActivity_iv_collect.setOnClickListener(null);
        } else if (status == 2) {
            playMoodRecordActivity_iv_collect.setImageResource(R.drawable.mood_script_collected_public);
            playMoodRecordActivity_iv_collect.setVisibility(View.VISIBLE);
            playMoodRecordActivity_iv_collect.setOnClickListener(mClickListener);
        } else {
            playMoodRecordActivity_iv_collect.setImageResource(R.drawable.mood_script_collect_public);
            playMoodRecordActivity_iv_collect.setVisibility(View.VISIBLE);
            playMoodRecordActivity_iv_collect.setOnClickListener(mClickListener);
        }
    }

    @Override
    public void onReceivedRequestNotationInformationFailed() {
        // State 2 shows the frame's failure view, and the retry listener from initViews handles
        // recovery.
        playMoodRecordActivity_sfl_content.setState(2);
    }

    /**
     * Shows the step-by-step guide dialog. Its callback gives a window-space cutout for each step,
     * plays the hinted chord when a chord step is tapped, and on dismiss resets the lyric view and
     * runs the optional action.
     */
    @Override
    public void onReceivedShowGuideInstructions(final HintAction action) {
        final MusicInstrumentAccompaniedGuideBizarreTypeDialog dialog = new MusicInstrumentAccompaniedGuideBizarreTypeDialog(this, new MusicInstrumentAccompaniedGuideCallback() {

            // The one RectF is refilled on every getTouchTask call instead of being allocated each
            // time.
            private final RectF rectF = new RectF();

            @Override
            public PenetrationGuideViewDrawTouchTask getTouchTask(int step) {
                // Steps 2 and 4 target the lyric view, and steps 3 and 5 target the chord view.
                // Any other step, or a target with no current chord, gets null.
                switch (step) {
                    case 2:
                    case 4: // 歌词提示
                        if (playMoodRecordActivity_mialv_recordLyric.hasCurrentChord()) {
                            final int[] position = new int[2];
                            // The lyric view gives the current chord indicator rect in its own
                            // coordinates, sized 44dp by 44dp. The view's window position is added
                            // to move the rect into window coordinates. The corner radius of 22dp
                            // is half of that size, so the cutout is round.
                            playMoodRecordActivity_mialv_recordLyric.findCurrentChordIndicatorPosition(rectF, mDipPxConversation.dip2Px(44), mDipPxConversation.dip2Px(44));
                            playMoodRecordActivity_mialv_recordLyric.getLocationInWindow(position);
                            rectF.offset(position[0], position[1]);
                            return new PenetrationGuideViewDrawTouchTask(rectF, mDipPxConversation.dip2Px(22), mDipPxConversation.dip2Px(22), R.color.yc_black_40);
                        }
                        break;
                    case 3: // 和弦提示
                    case 5:
                        // The chord hint rect is copied from the chord view's draw information,
                        // moved into window coordinates in the same way, and rounded with the
                        // chord view's own corner radius.
                        final ChordView.DrawInformation drawInformation = playMoodRecordActivity_cv_recordChord.findCurrentChordHintDrawInformation();
                        if (drawInformation != null) {
                            final int[] position = new int[2];
                            playMoodRecordActivity_cv_recordChord.getLocationInWindow(position);
                            rectF.set(drawInformation.drawRectF);
                            rectF.offset(position[0], position[1]);
                            final float radius = playMoodRecordActivity_cv_recordChord.getChordsCornerRadius();
                            return new PenetrationGuideViewDrawTouchTask(rectF, radius, radius, R.color.yc_black_40);
                        }
                        break;
                }
                return null;
            }

            @Override
            public void onClick(int step) {
                // A tap during a chord step plays the hinted chord by its original name. It does
                // nothing when the chord view has no hint chord.
                if (step == 3 || step == 5) {
                    final ChordEntity chordEntity = playMoodRecordActivity_cv_recordChord.findCurrentHintChord();
                    if (chordEntity != null) {
                        playMoodRecordActivity_cv_recordChord.playChordRecord(chordEntity.getOriginalName());
                    }
                }
            }

            @Override
            public void onDismiss() {
                // Closing the guide resets the lyric view, then runs the action if one was given.
                playMoodRecordActivity_mialv_recordLyric.reset(true, true);
                if (action != null) {
                    action.onAction();
                }
            }

        });
        DialogHint.make(dialog).show();
    }

    /**
     * Any reverberation dialog already showing is closed first, so the fields only ever refer to
     * the one just created.
     */
    @Override
    public void onReceivedOpenVolumeControlDialogInstructions(boolean testMonitor, MoodRecordAudioConsole audioConsole, HeadsetStatusBroadcastReceiver headsetStatusBroadcastReceiver, MusicInstrumentAccompaniedReverberationDialog.MusicInstrumentAccompaniedReverberationDialogDialogListener listener) {
        onReceivedCloseVolumeControlDialogInstructions();
        mReverberationDialog = MusicInstrumentAccompaniedReverberationDialog.make(this, testMonitor, audioConsole, headsetStatusBroadcastReceiver, listener);
        mReverberationDialogHint = DialogHint.make(mReverberationDialog);
        mReverberationDialogHint.show();
    }

    @Override
    public void onReceivedCloseVolumeControlDialogInstructions() {
        // References are cleared only if the hint is still showing. A hint that was closed some
        // other way keeps its fields until the next open overwrites them.
        if (mReverberationDialogHint != null && mReverberationDialogHint.isShowing()) {
            mReverberationDialogHint.dismiss();
            mReverberationDialogHint = null;
            mReverberationDialog = null;
        }
    }

    @Override
    public void onReceivedOpenMusicInstrumentDialogInstructions(MusicInstrumentEntity musicInstrumentEntity, MusicInstrumentDialog.MusicInstrumentDialogListener listener) {
        // The same close-then-open pattern as the volume dialog keeps a single instrument dialog
        // at a time.
        onReceivedCloseMusicInstrumentDialogInstructions();
        mMusicInstrumentDialog = MusicInstrumentDialog.make(this, musicInstrumentEntity, listener);
        mMusicInstrumentDialogHint = DialogHint.make(mMusicInstrumentDialog);
        mMusicInstrumentDialogHint.show();
    }

    @Override
    public void onReceivedCloseMusicInstrumentDialogInstructions() {
        if (mMusicInstrumentDialogHint != null && mMusicInstrumentDialogHint.isShowing()) {
            mMusicInstrumentDialogHint.dismiss();
            mMusicInstrumentDialogHint = null;
            mMusicInstrumentDialog = null;
        }
    }

    @Override
    public void onReceivedFingeringChanged(MusicFingeringEntity musicFingeringEntity) {
        // The drum is shown only for a non-null fingering whose hasHit is true; a null fingering
        // hides it.
        playMoodRecordActivity_iv_recordDrum.setVisibility(musicFingeringEntity != null && musicFingeringEntity.hasHit() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReceivedRecordPitchChanged(int recordPitch) {
        playMoodRecordActivity_cv_recordChord.setPitch(recordPitch);
    }

    @Override
    public void onReceivedStrongerHintChanged(boolean openStrongHint) {
        // The chord view's stronger hint is switched along with the toggle's look: the "open" icon
        // with white text when on, and the "shut" icon with 60% white text when off.
        playMoodRecordActivity_cv_recordChord.switchStrongerHint(openStrongHint);
        if (openStrongHint) {
            playMoodRecordActivity_iv_strongHintIcon.setImageResource(R.drawable.public_library_icn_enhance_open);
            playMoodRecordActivity_tv_strongHintText.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            playMoodRecordActivity_iv_strongHintIcon.setImageResource(R.drawable.public_library_icn_enhance_shut);
            playMoodRecordActivity_tv_strongHintText.setTextColor(ContextCompat.getColor(this, R.color.yc_white_60));
        }
    }

    /**
     * Only the icon resource and the description string resource are applied. The boolean headset
     * flags are not read here.
     */
    @Override
    public void onReceivedHeadsetStatusChanged(boolean hasHeadset, boolean hasWiredHeadset, boolean hasBluetoothHeadset, boolean hasMicrophone, boolean allowAudioWithEnabledMicrophone, int headsetRes, int headsetDesc) {
        playMoodRecordActivity_iv_recordHeadsetHintIcon.setImageResource(headsetRes);
        playMoodRecordActivity_tv_recordHeadsetHintDesc.setText(headsetDesc);
    }

    /**
     * Puts the screen into recording mode. Replay and the start hint are hidden, the shared
     * text/icon pair switches to the rerecord label and icon, and the progress bar is configured
     * and shown. maxProgress is in milliseconds: 60000 appears as formatDuration(60).
     */
    @Override
    public void onReceivedRecordPreparing(int eachRecordMaxDuration, int maxProgress, boolean rerecord) {
        playMoodRecordActivity_fl_replay.setVisibility(View.GONE);
        playMoodRecordActivity_tv_downloadingResourceHint.setVisibility(View.GONE);
        playMoodRecordActivity_tv_text.setText(R.string.mood_record_completed_rerecord);
        playMoodRecordActivity_iv_icon.setImageResource(R.drawable.mood_recording_rerecord);
        playMoodRecordActivity_slpb_recordProgress.config(maxProgress, 0, eachRecordMaxDuration);
        playMoodRecordActivity_slpb_recordProgress.setVisibility(View.VISIBLE);
        // The seconds cache is reset so that it matches the "0" written on the next line;
        // otherwise the first tick of the new take could skip updating the text.
        mPreRecordTimeSeconds = 0;
        playMoodRecordActivity_tv_recordProgress.setText(TimeFormat.formatDuration(0));
        playMoodRecordActivity_tv_recordMax.setText(TimeFormat.formatDuration(maxProgress / 1000));
        playMoodRecordActivity_ll_recordProgress.setVisibility(View.VISIBLE);
        // The button's start() runs only for a fresh take, and a rerecord leaves the button as it
        // is. The collect icon is hidden while recording.
        if (!rerecord) {
            playMoodRecordActivity_miarb_button.start();
        }
        playMoodRecordActivity_iv_collect.setVisibility(View.GONE);
        playMoodRecordActivity_ll_recordHeadsetHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedRecordStarted() {
        // The lyric view resets when recording actually starts.
        playMoodRecordActivity_mialv_recordLyric.reset(true, true);
    }

    /**
     * Progress arrives in milliseconds. Integer division gives whole seconds, so 1999 ms shows 1
     * and 2000 ms shows 2, and the text is only rewritten when that second changes. The bar always
     * gets the raw millisecond value.
     */
    @Override
    public void onReceivedRecordProgressUpdated(int currentProgress, int maxProgress) {
        final int seconds = currentProgress / 1000;
        if (seconds != mPreRecordTimeSeconds) {
            mPreRecordTimeSeconds = seconds;
            playMoodRecordActivity_tv_recordProgress.setText(TimeFormat.formatDuration(seconds));
        }
        playMoodRecordActivity_slpb_recordProgress.setProgress(currentProgress);
    }

    @Override
    public void onReceivedRecordFinishedByTimeout() {
        // A timeout fills the bar to its maximum, so it shows complete even if the last progress
        // tick fell short.
        playMoodRecordActivity_slpb_recordProgress.setProgress(playMoodRecordActivity_slpb_recordProgress.getMax());
    }

    /**
     * Undoes onReceivedRecordPreparing. It hides the progress, shows the start hint, stops the
     * chord and atmosphere animations, restores the reset label and play_back icon, and hides the
     * headset hint row and its description. Replay becomes visible only when replayAvailable is
     * true; otherwise it keeps its current visibility.
     */
    @Override
    public void onReceivedRecordReset(boolean replayAvailable) {
        playMoodRecordActivity_ll_recordProgress.setVisibility(View.GONE);
        playMoodRecordActivity_slpb_recordProgress.setVisibility(View.GONE);
        playMoodRecordActivity_tv_downloadingResourceHint.setVisibility(View.VISIBLE);
        playMoodRecordActivity_mialv_recordLyric.reset(true, true);
        playMoodRecordActivity_cv_recordChord.stopAnimations();
        playMoodRecordActivity_grrv_recordAtmosphere.stop();
        playMoodRecordActivity_miarb_button.reset();
        playMoodRecordActivity_tv_text.setText(R.string.play_mood_record_reset);
        playMoodRecordActivity_iv_icon.setImageResource(R.drawable.play_back);
        if (replayAvailable) {
            playMoodRecordActivity_fl_replay.setVisibility(View.VISIBLE);
        }
        playMoodRecordActivity_ll_recordHeadsetHint.setVisibility(View.GONE);
        playMoodRecordActivity_tv_recordHeadsetHintDesc.setVisibility(View.GONE);
    }

    /**
     * The overlay shown while fingering resources download. It dims the chord view to 40%, hides
     * the drum and shows 0% progress. Any retry listener left from an earlier failure is removed,
     * so taps do nothing while downloading.
     */
    @Override
    public void onReceivedShowFingeringDownloadingMongolia() {
        playMoodRecordActivity_tv_fingeringDownloading.setOnClickListener(null);
        playMoodRecordActivity_cv_recordChord.setAlpha(0.4f);
        playMoodRecordActivity_tv_fingeringDownloading.setVisibility(View.VISIBLE);
        playMoodRecordActivity_iv_recordDrum.setVisibility(View.GONE);
        playMoodRecordActivity_tv_fingeringDownloading.setText(getResources().getString(R.string.music_instrument_accompanied_fingering_downloading, 0));
        playMoodRecordActivity_tv_fingeringDownloading.setTextColor(getResources().getColor(R.color.yc_white_50));
    }

    /**
     * On failure the text turns white and shows the HTML-formatted failure message. A tap runs the
     * retry action once and then removes itself, so repeated taps cannot start more than one
     * retry.
     */
    @Override
    public void onReceivedShowFingeringDownloadingMongoliaFailed(final HintAction action) {
        playMoodRecordActivity_tv_fingeringDownloading.setTextColor(getResources().getColor(R.color.white));
        playMoodRecordActivity_tv_fingeringDownloading.setText(CommonUtils.fromHtml(this, R.string.music_instrument_accompanied_fingering_downloading_failed));
        playMoodRecordActivity_tv_fingeringDownloading.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                action.onAction();
                playMoodRecordActivity_tv_fingeringDownloading.setOnClickListener(null);
            }
        });
    }

    @Override
    public void onReceivedFingeringDownloadingMongoliaProgressUpdated(int progress) {
        // The progress value fills the same format string used for the 0% start.
        playMoodRecordActivity_tv_fingeringDownloading.setText(getResources().getString(R.string.music_instrument_accompanied_fingering_downloading, progress));
    }

    @Override
    public void onReceivedDismissFingeringDownloadingMongolia() {
        // Restores full chord opacity and hides the overlay. Drum visibility is left to the
        // fingering and hit callbacks.
        playMoodRecordActivity_cv_recordChord.setAlpha(1f);
        playMoodRecordActivity_tv_fingeringDownloading.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedShowOrHideHitButton(boolean hasHit) {
        playMoodRecordActivity_iv_recordDrum.setVisibility(hasHit ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts a fresh needle swing. Any previous animator is stopped, the needle drawable is
     * swapped for its motion image, and the pivot moves to the bottom centre so the needle rocks
     * around its base. Each sweep between -45° and 45° takes duration ms and reverses forever, so
     * with 500 ms it goes left to right in 500 ms and back in the next 500.
     */
    @Override
    public void onReceivedStartMetronomeAnimations(long duration) {
        onReceivedStopMetronomeAnimations();
        playMoodRecordActivity_iv_metronomeIndicator.setImageResource(R.drawable.play_metronome_needle_motion);
        playMoodRecordActivity_iv_metronomeIndicator.setRotation(-45f);
        playMoodRecordActivity_iv_metronomeIndicator.setPivotY(playMoodRecordActivity_iv_metronomeIndicator.getHeight());
        playMoodRecordActivity_iv_metronomeIndicator.setPivotX(playMoodRecordActivity_iv_metronomeIndicator.getWidth() / 2f);
        mMetronomeAnimator = ObjectAnimator.ofFloat(playMoodRecordActivity_iv_metronomeIndicator, "rotation", -45f, 45f);
        mMetronomeAnimator.setDuration(duration);
        mMetronomeAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mMetronomeAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        mMetronomeAnimator.start();
    }

    @Override
    public void onReceivedStopMetronomeAnimations() {
        // A no-op when nothing is running. Otherwise it ends the swing, puts the needle back
        // upright, and shows the static needle image.
        if (mMetronomeAnimator != null) {
            mMetronomeAnimator.end();
            mMetronomeAnimator = null;
            playMoodRecordActivity_iv_metronomeIndicator.setRotation(0f);
            playMoodRecordActivity_iv_metronomeIndicator.setImageResource(R.drawable.play_metronome_needle_static);
        }
    }

    @Override
    public void onReceivedMetronomeNextRoundCalibration() {
        // end() followed by start() restarts the swing from -45° at the moment of the call,
        // realigning the needle to the presenter's timing. Without a running animator nothing
        // happens.
        if (mMetronomeAnimator != null) {
            mMetronomeAnimator.end();
            mMetronomeAnimator.start();
        }
    }

    @Override
    public void onReceivedShowLowVolumeHintInstructions(int lowVolumeLevel) {
        // The base class low-volume popup is anchored to the volume control.
        showLowVolumePopup(playMoodRecordActivity_ll_volume, lowVolumeLevel);
    }

    @Override
    public void onReceivedDismissLowVolumeHintInstructions(boolean slide) {
        // slide is passed through. The shared click listener calls this with true on every
        // accepted tap.
        dismissLowVolumePopup(slide);
    }

    /**
     * Shows the replay hint popup anchored to the replay button. Any earlier popup or pending show
     * is dropped first. If the button has not been laid out yet, the show waits for a layout pass
     * where it has.
     */
    @Override
    public void onReceivedShowReplayHintInstructions() {
        onReceivedDismissReplayHintInstructions(false);
        if (ViewCompat.isLaidOut(playMoodRecordActivity_fl_replay)) {
            mReplayHintPopup = new PlayMoodRecordReplayPopup(getLayoutInflater(), playMoodRecordActivity_fl_replay);
            mReplayHintPopup.show();
        } else {
            // The listener may run on several layout passes and stays registered until the button
            // is laid out or the wait is cancelled.
            isWaitingReplayHint = true;
            playMoodRecordActivity_fl_replay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A dismiss in the meantime sets the flag to false. The listener then removes
                    // itself on the next pass without showing anything.
                    if (isWaitingReplayHint) {
                        if (ViewCompat.isLaidOut(playMoodRecordActivity_fl_replay)) {
                            playMoodRecordActivity_fl_replay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            mReplayHintPopup = new PlayMoodRecordReplayPopup(getLayoutInflater(), playMoodRecordActivity_fl_replay);
                            mReplayHintPopup.show();
                        }
                    } else {
                        playMoodRecordActivity_fl_replay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    @Override
    public void onReceivedDismissReplayHintInstructions(boolean slide) {
        // The popup is dismissed only if it is showing. The reference and the pending flag are
        // always cleared, which also cancels a deferred show.
        if (mReplayHintPopup != null && mReplayHintPopup.isShowing()) {
            mReplayHintPopup.dismiss(slide);
        }
        mReplayHintPopup = null;
        isWaitingReplayHint = false;
    }

    /**
     * Slides the headset description into view. An animation already running is detached and
     * paused first. A width of 0 or less means the description has not been measured since it
     * became VISIBLE, so the slide waits for a layout pass that gives it a positive width.
     */
    @Override
    public void onReceivedShowHeadsetHint() {
        pauseCurrentHeadsetHintAnimator();
        playMoodRecordActivity_tv_recordHeadsetHintDesc.setVisibility(View.VISIBLE);
        final int tvWidth = playMoodRecordActivity_tv_recordHeadsetHintDesc.getWidth();
        if (tvWidth <= 0) {
            isWaitingShowHeadsetHint = true;
            playMoodRecordActivity_tv_recordHeadsetHintDesc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A later show or dismiss clears isWaitingShowHeadsetHint, and this listener
                    // then removes itself without animating.
                    if (!isWaitingShowHeadsetHint) {
                        playMoodRecordActivity_tv_recordHeadsetHintDesc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        if (playMoodRecordActivity_tv_recordHeadsetHintDesc.getWidth() > 0) {
                            playMoodRecordActivity_tv_recordHeadsetHintDesc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            showHeadsetHint(playMoodRecordActivity_tv_recordHeadsetHintDesc.getWidth());
                        }
                    }
                }
            });
        } else {
            showHeadsetHint(tvWidth);
        }
    }

    @Override
    public void onReceivedDismissHeadsetHint() {
        // If the description was never measured it is just hidden at once. Otherwise it slides out
        // from wherever the row currently sits.
        pauseCurrentHeadsetHintAnimator();
        final int tvWidth = playMoodRecordActivity_tv_recordHeadsetHintDesc.getWidth();
        if (tvWidth <= 0) {
            playMoodRecordActivity_tv_recordHeadsetHintDesc.setVisibility(View.GONE);
        } else {
            dismissHeadsetHint(tvWidth);
        }
    }

    /**
     * Shifts the row right by the description width plus the row's end padding minus the
     * description's start padding, then animates it back to 0 over 330 ms. For a 300 px
     * description with 24 px row end padding and 12 px description start padding, the row starts
     * at 312 px.
     */
    private void showHeadsetHint(int tvWidth) {
        final float transi = tvWidth + playMoodRecordActivity_ll_recordHeadsetHint.getPaddingEnd() - playMoodRecordActivity_tv_recordHeadsetHintDesc.getPaddingStart();
        playMoodRecordActivity_ll_recordHeadsetHint.setTranslationX(transi);
        mHeadsetHintAnimator = ObjectAnimator.ofFloat(playMoodRecordActivity_ll_recordHeadsetHint, "translationX", transi, 0f);
        mHeadsetHintAnimator.setDuration(330);
        mHeadsetHintAnimator.setInterpolator(new LinearInterpolator());
        mHeadsetHintAnimator.start();
    }

    /**
     * Starts from the current translationX, so a show that was cut off midway continues smoothly.
     * It slides to the same offset that showHeadsetHint uses, then puts translation back to 0 and
     * hides the description, which leaves the row at its resting spot.
     */
    private void dismissHeadsetHint(int tvWidth) {
        final float transi = tvWidth + playMoodRecordActivity_ll_recordHeadsetHint.getPaddingEnd() - playMoodRecordActivity_tv_recordHeadsetHintDesc.getPaddingStart();
        mHeadsetHintAnimator = ObjectAnimator.ofFloat(playMoodRecordActivity_ll_recordHeadsetHint, "translationX", playMoodRecordActivity_ll_recordHeadsetHint.getTranslationX(), transi);
        mHeadsetHintAnimator.setDuration(330);
        mHeadsetHintAnimator.setInterpolator(new LinearInterpolator());
        mHeadsetHintAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                playMoodRecordActivity_ll_recordHeadsetHint.setTranslationX(0);
                playMoodRecordActivity_tv_recordHeadsetHintDesc.setVisibility(View.GONE);
            }

        });
        mHeadsetHintAnimator.start();
    }

    /**
     * The pending-show flag is cleared and the field nulled before the old animator is touched.
     * removeAllListeners keeps a dismiss animation's end callback from hiding the description
     * after a new show begins. Pausing rather than ending leaves the row at its current
     * translation, which the next dismiss starts from.
     */
    private void pauseCurrentHeadsetHintAnimator() {
        isWaitingShowHeadsetHint = false;
        final ObjectAnimator animator = mHeadsetHintAnimator;
        mHeadsetHintAnimator = null;
        if (animator != null) {
            animator.removeAllListeners();
            animator.pause();
        }
    }

    @Override
    protected PlayMoodRecordContract.IPresenter providePresenter() {
        // The presenter implementation for this screen's contract.
        return new PlayMoodRecordPresenter();
    }

    @Override
    protected PlayMoodRecordContract.IModel provideModel() {
        // The model implementation for this screen's contract.
        return new PlayMoodRecordModel();
    }

    @Override
    protected void onInitFuture() {
        super.onInitFuture();
        supportStatusBar(true);
    }

    /**
     * Inflates the layout, fills every view field and configures the lyric view and the pager. It
     * then attaches the shared click listener, the retry handler, a separate drum listener, and
     * the chord, lyric and page callbacks.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_mood_record_play);
        playMoodRecordActivity_fl_root = findViewById(R.id.playMoodRecordActivity_fl_root);
        // The content frame and the close button are both passed to supportTitleView with true.
        supportTitleView(playMoodRecordActivity_sfl_content = findViewById(R.id.playMoodRecordActivity_sfl_content), true);
        supportTitleView(playMoodRecordActivity_fl_close = findViewById(R.id.playMoodRecordActivity_fl_close), true);
        playMoodRecordActivity_ll_titleArea = findViewById(R.id.playMoodRecordActivity_ll_titleArea);
        playMoodRecordActivity_ll_recordProgress = findViewById(R.id.playMoodRecordActivity_ll_recordProgress);
        playMoodRecordActivity_tv_notationName = findViewById(R.id.playMoodRecordActivity_tv_notationName);
        playMoodRecordActivity_tv_recordProgress = findViewById(R.id.playMoodRecordActivity_tv_recordProgress);
        playMoodRecordActivity_tv_recordMax = findViewById(R.id.playMoodRecordActivity_tv_recordMax);
        playMoodRecordActivity_slpb_recordProgress = findViewById(R.id.playMoodRecordActivity_slpb_recordProgress);
        playMoodRecordActivity_iv_collect = findViewById(R.id.playMoodRecordActivity_iv_collect);
        playMoodRecordActivity_fl_replay = findViewById(R.id.playMoodRecordActivity_fl_replay);
        playMoodRecordActivity_fl_metronome = findViewById(R.id.playMoodRecordActivity_fl_metronome);
        playMoodRecordActivity_iv_metronomeIndicator = findViewById(R.id.playMoodRecordActivity_iv_metronomeIndicator);
        playMoodRecordActivity_grrv_recordAtmosphere = findViewById(R.id.playMoodRecordActivity_grrv_recordAtmosphere);
        playMoodRecordActivity_mialv_recordLyric = findViewById(R.id.playMoodRecordActivity_mialv_recordLyric);
        // Touch scrolling is turned on for the lyric view, with 5dp between items.
        playMoodRecordActivity_mialv_recordLyric.openLyricTouchScrollMode();
        playMoodRecordActivity_mialv_recordLyric.setItemDecoration(new MusicInstrumentAccompaniedLyricView.SimpleItemDecoration(mDipPxConversation.dip2Px(5)));
        playMoodRecordActivity_ll_recordHeadsetHint = findViewById(R.id.playMoodRecordActivity_ll_recordHeadsetHint);
        playMoodRecordActivity_iv_recordHeadsetHintIcon = findViewById(R.id.playMoodRecordActivity_iv_recordHeadsetHintIcon);
        playMoodRecordActivity_tv_recordHeadsetHintDesc = findViewById(R.id.playMoodRecordActivity_tv_recordHeadsetHintDesc);
        playMoodRecordActivity_fl_musicInstrumentsArea = findViewById(R.id.playMoodRecordActivity_fl_musicInstrumentsArea);
        playMoodRecordActivity_ll_strongHint = findViewById(R.id.playMoodRecordActivity_ll_strongHint);
        playMoodRecordActivity_iv_strongHintIcon = findViewById(R.id.playMoodRecordActivity_iv_strongHintIcon);
        playMoodRecordActivity_tv_strongHintText = findViewById(R.id.playMoodRecordActivity_tv_strongHintText);
        playMoodRecordActivity_cv_recordChord = findViewById(R.id.playMoodRecordActivity_cv_recordChord);
        playMoodRecordActivity_tv_fingeringDownloading = findViewById(R.id.playMoodRecordActivity_tv_fingeringDownloading);
        playMoodRecordActivity_iv_preMusicInstruments = findViewById(R.id.playMoodRecordActivity_iv_preMusicInstruments);
        playMoodRecordActivity_iv_nextMusicInstruments = findViewById(R.id.playMoodRecordActivity_iv_nextMusicInstruments);
        playMoodRecordActivity_vp_musicInstruments = findViewById(R.id.playMoodRecordActivity_vp_musicInstruments);
        // An offscreen limit of 1 keeps the pages on both sides built, so the neighbouring
        // instruments stay present around the current page.
        playMoodRecordActivity_vp_musicInstruments.setOffscreenPageLimit(1);
        // The first child of a ViewPager2 is its internal RecyclerView, and turning off its
        // overscroll effect removes the edge glow on the instrument pager.
        final View pagerView = playMoodRecordActivity_vp_musicInstruments.getChildAt(0);
        if (pagerView instanceof RecyclerView) {
            pagerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        playMoodRecordActivity_iv_recordDrum = findViewById(R.id.playMoodRecordActivity_iv_recordDrum);
        playMoodRecordActivity_rl_bottomCard = findViewById(R.id.playMoodRecordActivity_rl_bottomCard);
        playMoodRecordActivity_miarb_button = findViewById(R.id.playMoodRecordActivity_miarb_button);
        playMoodRecordActivity_tv_downloadingResourceHint = findViewById(R.id.playMoodRecordActivity_tv_downloadingResourceHint);
        playMoodRecordActivity_tv_text = findViewById(R.id.playMoodRecordActivity_tv_text);
        playMoodRecordActivity_iv_icon = findViewById(R.id.playMoodRecordActivity_iv_icon);
        playMoodRecordActivity_ll_rerecord = findViewById(R.id.playMoodRecordActivity_ll_rerecord);
        playMoodRecordActivity_ll_volume = findViewById(R.id.playMoodRecordActivity_ll_volume);
        playMoodRecordActivity_fl_close.setOnClickListener(mClickListener);
        playMoodRecordActivity_ll_rerecord.setOnClickListener(mClickListener);
        playMoodRecordActivity_ll_volume.setOnClickListener(mClickListener);
        playMoodRecordActivity_ll_recordHeadsetHint.setOnClickListener(mClickListener);
        playMoodRecordActivity_ll_strongHint.setOnClickListener(mClickListener);
        playMoodRecordActivity_iv_recordDrum.setOnClickListener(mClickListener);
        playMoodRecordActivity_iv_preMusicInstruments.setOnClickListener(mClickListener);
        playMoodRecordActivity_iv_nextMusicInstruments.setOnClickListener(mClickListener);
        playMoodRecordActivity_fl_replay.setOnClickListener(mClickListener);
        playMoodRecordActivity_fl_metronome.setOnClickListener(mClickListener);
        playMoodRecordActivity_miarb_button.setOnClickListener(mClickListener);
        // Retrying puts the frame back into the loading state, then asks the presenter to load
        // again.
        playMoodRecordActivity_sfl_content.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                playMoodRecordActivity_sfl_content.setState(1);
                mPresenter.retryInit();
            }
        });
        // This replaces the shared listener attached to the drum earlier in this method. Drum taps
        // therefore skip checkClickIntervalAvailable and the low-volume dismissal, and use their
        // own 200 ms gap.
        playMoodRecordActivity_iv_recordDrum.setOnClickListener(new View.OnClickListener() {

            private long preTouchTime = 0;

            @Override
            public void onClick(View v) {
                final long currentTime = System.currentTimeMillis();
                // preTouchTime moves only on accepted taps. Taps at 0, 150 and 250 ms after the
                // last accepted one: the one at 150 is dropped and the one at 250 plays, since 250
                // - 0 > 200.
                if (currentTime - preTouchTime > 200) {
                    preTouchTime = currentTime;
                    mPresenter.playHit();
                    playMoodRecordActivity_iv_recordDrum.animateHitAnimation();
                }
            }
        });
        // Tapping a chord and the chord view playing one on its own trigger the same three
        // effects: the presenter plays the chord at its index, the lyric view marks it as
        // accompanied, and the atmosphere view starts with the chord's drawable.
        playMoodRecordActivity_cv_recordChord.setListener(new ChordView.ChordClickListener() {
            @Override
            public void onChordClicked(ChordEntity chordEntity, int currentIndex) {
                mPresenter.playChord(chordEntity, currentIndex);
                playMoodRecordActivity_mialv_recordLyric.accompaniedChord(chordEntity);
                playMoodRecordActivity_grrv_recordAtmosphere.start(chordEntity.getAtmosphereDrawableRes());
            }

            @Override
            public void onChordPlayed(ChordEntity chordEntity, int currentIndex) {
                mPresenter.playChord(chordEntity, currentIndex);
                playMoodRecordActivity_mialv_recordLyric.accompaniedChord(chordEntity);
                playMoodRecordActivity_grrv_recordAtmosphere.start(chordEntity.getAtmosphereDrawableRes());
            }
        });
        // When the lyric view moves to its next chord, that chord becomes the chord view's hint
        // and the presenter receives the index. The scroll flag is not used.
        playMoodRecordActivity_mialv_recordLyric.setListener(new MusicInstrumentAccompaniedLyricView.MusicInstrumentAccompaniedLyricViewListener() {
            @Override
            public void onNextChordUpdated(int currentIndex, ChordEntity nextChordEntity, boolean scroll) {
                playMoodRecordActivity_cv_recordChord.setHintChord(nextChordEntity);
                mPresenter.recordLyricScrolled(currentIndex);
            }
        });

        // The page callback is registered last. Before a notation creates the adapter it may run,
        // which is why the scroll-state path checks for null.
        playMoodRecordActivity_vp_musicInstruments.registerOnPageChangeCallback(onPageChangeCallback);
    }

    @Override
    protected void initData() {

    }

}
