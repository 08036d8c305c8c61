/*
 * Builds a bottom-sheet tuning dialog for a mood recording, backed by a MoodRecordAudioConsole and
 * reporting each change to a MooReverberationDialogListener. onInflateView binds the views, and
 * onViewCreated wires five areas: reverberation list, loopback toggle, pitch stepper, volume bars
 * and a custom-strength page. Two stacked pages share one ValueAnimator, created on the first
 * layout pass, which slides between them; changePageState, back press and the strength close
 * button drive it through mPageState. A headset-status subscription opened in initLoopbackArea
 * keeps the loopback and volume controls in sync until onViewDestroyed releases it. Callbacks
 * re-read mAudioConsole and mListener and skip their work when those are null.
 */
package com.pelnoren.chunk.controller.dialog.mood;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TuneVolumeSeekBar;
import com.pelnoren.chunk.app.widget.recycler.FixScrollToCenterLinearLayoutManager;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.adapter.mood.tune.MoodReverberationAdapter;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.dialog.TuneConfirmDialog;
import com.pelnoren.chunk.controller.dialog.room.tune.TuneLoopbackAreaHolder;
import com.pelnoren.chunk.controller.dialog.room.tune.TuneLoopbackAreaHolderListener;
import com.pelnoren.chunk.controller.dialog.room.tune.TunePitchAreaHolder;
import com.pelnoren.chunk.controller.dialog.room.tune.TunePitchAreaHolderListener;
import com.pelnoren.chunk.model.mood.record.MoodRecordReverberationType;
import com.pelnoren.party.R;

/**
 * Dialog fragment with two pages: the main tune page, and a reverberation-strength page that
 * slides in over it when a reverberation that supports strength is picked.
 */
public class MoodReverberationDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {
    /**
     * Factory that stores the activity, audio console, headset receiver, listener and the two
     * display flags straight into fields before the dialog is shown; onViewCreated dismisses at
     * once if the console passed here is null.
     */
    public static MoodReverberationDialog make(FragmentActivity activity, MoodRecordAudioConsole audioConsole, HeadsetStatusBroadcastReceiver headsetStatusBroadcastReceiver, boolean showOriginalSing, boolean showPitch, MooReverberationDialogListener listener) {
        MoodReverberationDialog dialog = new MoodReverberationDialog();
        dialog.setDependentActivity(activity);
        dialog.mAudioConsole = audioConsole;
        dialog.mListener = listener;
        dialog.mHeadsetStatusBroadcastReceiver = headsetStatusBroadcastReceiver;
        dialog.showOriginalSing = showOriginalSing;
        dialog.showPitch = showPitch;
        return dialog;
    }

    /**
     * Handle for the headset-status listener registered in initLoopbackArea; onViewDestroyed
     * unsubscribes it and clears the field.
     */
    private Subscription mHeadsetStatusSubscription;
    /**
     * When false the guide-volume bar stays hidden, both at setup and on headset updates.
     */
    private boolean showOriginalSing;
    /**
     * When false the pitch area is made invisible and no pitch holder is created.
     */
    private boolean showPitch;

    private MoodRecordAudioConsole mAudioConsole;
    private MooReverberationDialogListener mListener;

    /**
     * Callbacks through which the dialog asks the host for stored strengths and reports each
     * tuning change back to it.
     */
    public interface MooReverberationDialogListener {
        /**
         * Asked for the strength to apply when a strength-capable reverberation is picked; the
         * value goes to the engine and becomes the seek bar's current value.
         */
        int provideReverberationCustomStrength(MoodRecordReverberationType reverberation);

        /**
         * The dialog passes userToggle as true on both of its own calls, which come from the
         * loopback button.
         */
        void onLoopbackStatusUpdated(boolean loopback, boolean userToggle);

        /**
         * complete is false for each step while the strength bar is dragged and true when the drag
         * ends or the reset button is pressed.
         */
        void onReverberationStrength(int reverberation, int strength, boolean complete);
        void onMusicVolumeSelected(int musicVolume);
        void onVoiceVolumeSelected(int voiceVolume);

        /**
         * Called when a locked reverberation is tapped; the dialog dismisses itself right after.
         */
        void openVipPanel();
    }
    /**
     * Replaces the listener given to make; callbacks read the field at call time, so the change
     * takes effect for the next event.
     */
    public void setListener(MooReverberationDialogListener listener) {
        this.mListener = listener;
    }

    /**
     * Routes the system back key through restorePageOrDismiss, so back on the strength page
     * returns to the main page instead of closing the dialog.
     */
    @Override
    public Dialog onCreateDialog(Context context, Bundle savedInstanceState) {
        return new Dialog(context, getTheme()) {
            @Override
            public void onBackPressed() {
                restorePageOrDismiss();
            }
        };
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return 2;
    }

    /**
     * After the base setup, the window is stretched to full width, sized to its content and pinned
     * to the bottom edge with no margins, giving a bottom-sheet layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                if (attributes != null) {
                    attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    attributes.gravity = Gravity.BOTTOM;
                    attributes.horizontalMargin = 0;
                    attributes.verticalMargin = 0;
                    window.setAttributes(attributes);
                }
            }
        }
    }

    /**
     * Records the "feedSetTuning" event with BehaviorManager on each dismissal, whichever path
     * closed the dialog.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        BehaviorManager.ins().singleEvent("feedSetTuning");
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnimAndClipBoard;
    }

    @Override
    public int providePriority() {
        return 200;
    }

    /**
     * Touching outside the dialog closes it from either page, unlike back, which first leaves the
     * strength page.
     */
    @Override
    protected void onDialogCreated(Dialog dialog) {
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Views of the main tune page, bound once in onInflateView.
     */
    private View parentView;
    private ConstraintLayout moodTuneDialog_cl_tuneArea;
    private ConstraintLayout moodTuneDialog_cl_customStrengthArea;
    private ImageView moodTuneDialog_iv_close;
    private RecyclerView moodTuneDialog_rv_reverberations;
    private ConstraintLayout moodTuneDialog_cl_loopbackArea;
    private ConstraintLayout moodTuneDialog_cl_pitchArea;
    private TuneVolumeSeekBar moodTuneDialog_tvs_voiceVolume;
    private TuneVolumeSeekBar moodTuneDialog_tvs_accompanyVolume;
    private TuneVolumeSeekBar moodTuneDialog_tvs_guideVolume;
    private LinearLayout moodTuneDialog_ll_volumeIndicator;
    private TextView moodTuneDialog_tv_volumeIndicatorVolume;

    /**
     * Views of the custom-strength page that slides in over the main page.
     */
    private TextView moodTuneDialog_tv_customStrengthTitle;
    private ImageView moodTuneDialog_iv_customStrengthReset;
    private TextView moodTuneDialog_tv_customStrengthReset;
    private ImageView moodTuneDialog_iv_customStrengthAreaClose;
    private TuneVolumeSeekBar moodTuneDialog_tvs_customStrengthVolume;
    private LinearLayout moodTuneDialog_ll_customStrengthVolumeIndicator;
    private TextView moodTuneDialog_tv_customStrengthVolumeIndicatorVolume;

    /**
     * Inflates dialog_mood_tune and caches every view the other methods reach through these
     * fields; it must run before onViewCreated, which uses them without null checks.
     */
    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        this.parentView = inflater.inflate(R.layout.dialog_mood_tune, container, false);
        this.moodTuneDialog_cl_tuneArea = parentView.findViewById(R.id.moodTuneDialog_cl_tuneArea);
        this.moodTuneDialog_cl_customStrengthArea = parentView.findViewById(R.id.moodTuneDialog_cl_customStrengthArea);
        this.moodTuneDialog_iv_close = parentView.findViewById(R.id.moodTuneDialog_iv_close);
        this.moodTuneDialog_rv_reverberations = parentView.findViewById(R.id.moodTuneDialog_rv_reverberations);
        // Horizontal, non-reversed layout manager; click handling later scrolls the chosen
        // reverberation into view with smoothScrollToPosition.
        moodTuneDialog_rv_reverberations.setLayoutManager(new FixScrollToCenterLinearLayoutManager(moodTuneDialog_rv_reverberations.getContext(), RecyclerView.HORIZONTAL, false));
        this.moodTuneDialog_cl_loopbackArea = parentView.findViewById(R.id.moodTuneDialog_cl_loopbackArea);
        this.moodTuneDialog_cl_pitchArea = parentView.findViewById(R.id.moodTuneDialog_cl_pitchArea);
        this.moodTuneDialog_tvs_voiceVolume = parentView.findViewById(R.id.moodTuneDialog_tvs_voiceVolume);
        this.moodTuneDialog_tvs_accompanyVolume = parentView.findViewById(R.id.moodTuneDialog_tvs_accompanyVolume);
        this.moodTuneDialog_tvs_guideVolume = parentView.findViewById(R.id.moodTuneDialog_tvs_guideVolume);
        this.moodTuneDialog_ll_volumeIndicator = parentView.findViewById(R.id.moodTuneDialog_ll_volumeIndicator);
        this.moodTuneDialog_tv_volumeIndicatorVolume = parentView.findViewById(R.id.moodTuneDialog_tv_volumeIndicatorVolume);

        this.moodTuneDialog_tv_customStrengthTitle = parentView.findViewById(R.id.moodTuneDialog_tv_customStrengthTitle);
        this.moodTuneDialog_iv_customStrengthReset = parentView.findViewById(R.id.moodTuneDialog_iv_customStrengthReset);
        this.moodTuneDialog_tv_customStrengthReset = parentView.findViewById(R.id.moodTuneDialog_tv_customStrengthReset);
        this.moodTuneDialog_iv_customStrengthAreaClose = parentView.findViewById(R.id.moodTuneDialog_iv_customStrengthAreaClose);
        this.moodTuneDialog_tvs_customStrengthVolume = parentView.findViewById(R.id.moodTuneDialog_tvs_customStrengthVolume);
        this.moodTuneDialog_ll_customStrengthVolumeIndicator = parentView.findViewById(R.id.moodTuneDialog_ll_customStrengthVolumeIndicator);
        this.moodTuneDialog_tv_customStrengthVolumeIndicatorVolume = parentView.findViewById(R.id.moodTuneDialog_tv_customStrengthVolumeIndicatorVolume);
        return parentView;
    }

    /**
     * Entry point for wiring the views; each init method reads the console once to set initial
     * values, while their callbacks re-read mAudioConsole later.
     */
    @Override
    protected void onViewCreated() {
        MoodRecordAudioConsole audioConsole = mAudioConsole;
        HeadsetStatusBroadcastReceiver headsetStatusBroadcastReceiver = mHeadsetStatusBroadcastReceiver;
        // Without a console nothing can be shown or tuned, so the dialog closes before any
        // listener or subscription is set up.
        if (audioConsole == null) {
            dismiss();
            return;
        }
        this.moodTuneDialog_iv_close.setOnClickListener(mClickListener);
        // The page animator needs the real heights of both areas, which are known only after the
        // first layout pass, so it is built here instead of in onViewCreated directly.
        this.moodTuneDialog_cl_tuneArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the positions are set and the animator built a single time,
                // not on every later layout.
                moodTuneDialog_cl_tuneArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Places the pages for the current state: in the normal state the tune area sits
                // at scroll 0 and the strength area is pushed out by its own height; otherwise the
                // tune area is scrolled out and the strength area shown.
                if (mPageState == PAGE_STATE_NORMAL) {
                    moodTuneDialog_cl_tuneArea.setScrollY(0);
                    moodTuneDialog_cl_customStrengthArea.setScrollY(-moodTuneDialog_cl_customStrengthArea.getHeight());
                } else {
                    moodTuneDialog_cl_tuneArea.setScrollY(moodTuneDialog_cl_tuneArea.getHeight());
                    moodTuneDialog_cl_customStrengthArea.setScrollY(0);
                }

                // Animates a fraction from 0 to 1 over 250 ms; start() moves toward the strength
                // page and reverse() moves back, as chosen in changePageState.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1.0f);
                valueAnimator.setDuration(250);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = animation.getAnimatedFraction();
                        // Worked example with both heights at 400: fraction 0 gives strength -400
                        // and tune 0; fraction 0.5 gives strength -200 and tune 200; fraction 1
                        // gives strength 0 and tune 400, so the two slide together.
                        moodTuneDialog_cl_customStrengthArea.setScrollY((int)((1.0f - fraction) * -moodTuneDialog_cl_customStrengthArea.getHeight()));
                        moodTuneDialog_cl_tuneArea.setScrollY((int)((fraction) * moodTuneDialog_cl_tuneArea.getHeight()));
                    }
                });
                // Until this point mPageStateAnimator is null, and changePageState ignores
                // requests, so a page switch before the first layout does nothing.
                mPageStateAnimator = valueAnimator;
            }
        });
        // The reverberation area has to be set up before initCustomStrengthArea, whose reset
        // button reads the reverberation currently set on the console.
        initReverberationsArea(audioConsole);
        initLoopbackArea(audioConsole, headsetStatusBroadcastReceiver);
        initPitchArea(audioConsole);
        initVolumesArea(audioConsole);
        initCustomStrengthArea(audioConsole);
    }

    /**
     * Releases the headset subscription so status changes no longer reach the views of a destroyed
     * dialog; the field is cleared first so a second call does nothing.
     */
    @Override
    protected void onViewDestroyed() {
        Subscription headsetStatusSubscription = this.mHeadsetStatusSubscription;
        this.mHeadsetStatusSubscription = null;
        if (headsetStatusSubscription != null) {
            headsetStatusSubscription.unsubscribe();
        }
    }

    /**
     * Adapter for the reverberation list; it tracks the selected item and reports clicks back to
     * this dialog.
     */
    private MoodReverberationAdapter mReverberationsAdapter;

    private TuneLoopbackAreaHolder mLoopbackAreaHolder;
    private HeadsetStatusBroadcastReceiver mHeadsetStatusBroadcastReceiver;

    private TunePitchAreaHolder mPitchAreaHolder;

    /**
     * Fills the reverberation list from the console's supported types, marks the type whose engine
     * id matches the current reverberation, and handles taps that switch reverberation or open the
     * strength page.
     */
    private void initReverberationsArea(MoodRecordAudioConsole audioConsole) {
        MoodRecordReverberationType[] reverberations = audioConsole.tune().supportReverberations();
        // findReverberation may return null when no supported type matches the console's current
        // engine id; that null is passed on to the adapter as the initial selection.
        mReverberationsAdapter = new MoodReverberationAdapter(reverberations, findReverberation(reverberations, audioConsole.tune().getReverberation()));
        mReverberationsAdapter.setMoodTuneConfirmListener(new MoodReverberationAdapter.MoodReverberationAdapterListener() {
            @Override
            public void onReverberationClicked(MoodReverberationAdapter adapter, MoodRecordReverberationType tryReverberationType) {
                // Fields are re-read because the tap can come long after setup; with no console or
                // listener the tap is ignored.
                MoodRecordAudioConsole audioConsole = mAudioConsole;
                MooReverberationDialogListener listener = mListener;
                if (audioConsole == null || listener == null) {
                    return;
                }
                // A VIP type is locked only when all three hold: the type is VIP, the user has no
                // VIP, and TuneParametersModule.hasTuneEnable() is false. A locked tap opens the
                // VIP panel and closes the dialog without changing the sound.
                if (tryReverberationType.isVipType && !BaseUserConfig.ins().isVipAvailable() && !TuneParametersModule.hasTuneEnable()) {
                    listener.openVipPanel();
                    dismiss();
                    return;
                }
                // The engine is switched before the list selection moves, so the sound changes
                // even if the adapter cannot find the type.
                audioConsole.tune().setReverberation(tryReverberationType.engineId);
                int position = adapter.updateSelectingReverberation(tryReverberationType);
                // The scroll is done only when the returned position lies inside 0 to itemCount -
                // 1; a negative result leaves the list where it is.
                if (position >= 0 && position < adapter.getItemCount()) {
                    moodTuneDialog_rv_reverberations.smoothScrollToPosition(position);
                }

                // Types without strength support stay on the main page; the rest open the strength
                // page set up for this type.
                if (tryReverberationType.supportStrength) {
                    // The strength comes from the host, not the console, and is applied to the
                    // engine right away so the sound matches the bar before the page slides in.
                    int reverberationStrength = listener.provideReverberationCustomStrength(tryReverberationType);
                    audioConsole.tune().setReverberationStrength(tryReverberationType.engineId, reverberationStrength);
                    moodTuneDialog_tv_customStrengthTitle.setText(tryReverberationType.nameStringRes);
                    moodTuneDialog_tvs_customStrengthVolume.setVolumeTypeText(R.string.reverberation);
                    // Sets the bar's current, default and maximum from the host's value and the
                    // type's defaultStrengthValue and maxStrengthValue, so reset and drag limits
                    // follow the chosen type.
                    moodTuneDialog_tvs_customStrengthVolume.updateVolumes(reverberationStrength, tryReverberationType.defaultStrengthValue, tryReverberationType.maxStrengthValue);
                    // The seek listener is handed to changePageState, which installs it on the
                    // strength bar, so each tapped type gets a listener bound to its own engine
                    // id.
                    changePageState(PAGE_STATE_REVERBERATION_STRENGTH, new TuneVolumeSeekBar.OnSeekListener() {
                        @Override
                        public void onSeekStart() {

                        }

                        @Override
                        public void onSeeking(int volume) {
                            // Each drag step is applied to the engine and reported with complete
                            // false, so the host sees live values before the final one.
                            audioConsole.tune().setReverberationStrength(tryReverberationType.engineId, volume);
                            listener.onReverberationStrength(tryReverberationType.engineId, volume, false);
                        }

                        @Override
                        public void onSeekEnd(int volume) {
                            audioConsole.tune().setReverberationStrength(tryReverberationType.engineId, volume);
                            // The final value is applied again and reported with complete true,
                            // marking the end of the drag.
                            listener.onReverberationStrength(tryReverberationType.engineId, volume, true);
                        }
                    });
                }
            }

            @Override
            public boolean onReverberationLongClicked() {
                return TuneConfirmDialog.open(getActivity(), 2);
            }
        });
        moodTuneDialog_rv_reverberations.setAdapter(mReverberationsAdapter);
        // Jumps without animation to the selected item so it is visible when the dialog opens.
        moodTuneDialog_rv_reverberations.scrollToPosition(mReverberationsAdapter.getSelectingPosition());
    }

    /**
     * Builds the loopback holder with a toggle handler and subscribes to headset changes that
     * refresh loopback and volume controls.
     */
    private void initLoopbackArea(MoodRecordAudioConsole audioConsole, HeadsetStatusBroadcastReceiver headsetStatusBroadcastReceiver) {
        this.mLoopbackAreaHolder = new TuneLoopbackAreaHolder(moodTuneDialog_cl_loopbackArea, new TuneLoopbackAreaHolderListener() {
            @Override
            public void onToggleLoopbackClicked(TuneLoopbackAreaHolder holder) {
                // Both the console and the headset receiver are needed to decide the toggle, so
                // the tap is ignored if either is null.
                MoodRecordAudioConsole audioConsole = mAudioConsole;
                HeadsetStatusBroadcastReceiver headsetStatusBroadcastReceiver = mHeadsetStatusBroadcastReceiver;
                if (audioConsole == null || headsetStatusBroadcastReceiver == null) {
                    return;
                }
                // Unsupported devices get a toast and the loopback state is not touched.
                if (!audioConsole.headset().isSupportLoopback()) {
                    ToastUtils.showText(R.string.tune_device_not_support_loopback);
                    return;
                }

                // Headset flags are read once per tap so each branch below decides on the same
                // snapshot.
                boolean wiredHeadsetUsing = headsetStatusBroadcastReceiver.isSurelyWiredHeadsetUsing();
                boolean bluetoothHeadsetConnected = headsetStatusBroadcastReceiver.isBluetoothHeadsetConnected();
                boolean bluetoothHeadsetUsing = headsetStatusBroadcastReceiver.isBluetoothHeadsetUsing();
                // Turning loopback off needs no headset check. The holder is shown as supported
                // with the current wired state and loopback off, and the host hears loopback false
                // as a user toggle.
                if (audioConsole.headset().isLoopbackOn()) {
                    audioConsole.headset().switchLoopback(false, true);
                    holder.updateLoopbackStatus(true, wiredHeadsetUsing, false);
                    MooReverberationDialogListener listener = mListener;
                    if (listener != null) {
                        listener.onLoopbackStatusUpdated(false, true);
                    }
                    return;
                }
                // Loopback is switched on only for a wired headset; the holder is then shown
                // supported, wired and on.
                if (wiredHeadsetUsing) {
                    audioConsole.headset().switchLoopback(true, true);
                    holder.updateLoopbackStatus(true, true, true);
                    MooReverberationDialogListener listener = mListener;
                    if (listener != null) {
                        listener.onLoopbackStatusUpdated(true, true);
                    }
                } else if (bluetoothHeadsetUsing || bluetoothHeadsetConnected) {
                    ToastUtils.showText(R.string.room_bluetooth_headset_can_not_loopback);
                } else {
                    ToastUtils.showText(R.string.room_loopback_need_headset_hint);
                }
            }
        });
        // The listener refreshes loopback, guide-volume and voice-volume controls on each status
        // change; the returned handle is kept for onViewDestroyed.
        this.mHeadsetStatusSubscription = headsetStatusBroadcastReceiver.subscribeHeadsetStatusChanged(new HeadsetStatusBroadcastReceiver.HeadsetStatusListener() {
            @Override
            public void onHeadsetConnectStatusChanged(boolean wiredHeadsetPlugged, boolean headsetConnected, boolean bluetoothHeadsetConnected, boolean bluetoothHeadsetUsing, boolean surelyWiredHeadsetUsing, boolean wiredHeadsetUsing, boolean mayUseMicrophone, boolean isOutOnSpeaker, boolean bluetoothOnly) {
                MoodRecordAudioConsole audioConsole = mAudioConsole;
                TuneLoopbackAreaHolder holder = mLoopbackAreaHolder;
                // Without a console the new headset state cannot be applied, so the update is
                // dropped.
                if (audioConsole == null) {
                    return;
                }
                if (holder != null) {
                    // The headset counts as usable for loopback only when connected and
                    // bluetoothOnly is false; support and on state are read fresh from the
                    // console.
                    holder.updateLoopbackStatus(audioConsole.headset().isSupportLoopback(), headsetConnected &&!bluetoothOnly, audioConsole.headset().isLoopbackOn());
                }
                // A nonzero original status means original singing is active. The guide-volume bar
                // is then shown; otherwise it is hidden. The bar is shown only when
                // showOriginalSing is true; otherwise it stays hidden.
                if (showOriginalSing && audioConsole.originalSing().getOriginalStatus() != 0) {
                    moodTuneDialog_tvs_guideVolume.setEnabled(true);
                    moodTuneDialog_tvs_guideVolume.setVisibility(View.VISIBLE);
                } else {
                    moodTuneDialog_tvs_guideVolume.setEnabled(false);
                    moodTuneDialog_tvs_guideVolume.setVisibility(View.GONE);
                }
                // The voice-volume bar is usable only while a headset is connected.
                moodTuneDialog_tvs_voiceVolume.setEnabled(headsetConnected);
            }
        }, true);
    }

    /**
     * Sets up the pitch stepper when showPitch is true; each press moves the level by one step
     * within the console's minimum and maximum.
     */
    private void initPitchArea(MoodRecordAudioConsole audioConsole) {
        if (showPitch) {
            this.mPitchAreaHolder = new TunePitchAreaHolder(moodTuneDialog_cl_pitchArea, new TunePitchAreaHolderListener() {
                @Override
                public void onPitchDownClicked(TunePitchAreaHolder holder) {
                    changePitch(-1, holder);
                }

                @Override
                public void onPitchUpClicked(TunePitchAreaHolder holder) {
                    changePitch(1, holder);
                }

                // Adds the step to the current level and applies it only when the result lies
                // inside the bounds. Example: level 2, max 2, up press gives 3, which is out of
                // range, so nothing changes and no message is shown.
                private void changePitch(int targetLevel, TunePitchAreaHolder holder) {
                    MoodRecordAudioConsole audioConsole = mAudioConsole;
                    if (audioConsole == null) {
                        return;
                    }
                    // Pitch is locked while original singing is active (nonzero status); the press
                    // shows a toast and the level stays.
                    if (audioConsole.originalSing().getOriginalStatus() != 0) {
                        ToastUtils.showText(R.string.original_unusable);
                        return;
                    }
                    // The current level is read from the console on each press, not cached, so
                    // changes made elsewhere are picked up.
                    int curPitch = audioConsole.tune().providePitchLevel();
                    int level = curPitch + targetLevel;
                    int min = audioConsole.tune().providePitchMinLevel();
                    int max = audioConsole.tune().providePitchMaxLevel();
                    if (min <= level && level <= max) {
                        audioConsole.tune().setPitchLevel(level);
                        holder.updatePitchStatus(level, min, max);
                    }
                }
            });
            // Shows the console's current level and bounds when the dialog opens and enables the
            // buttons.
            this.mPitchAreaHolder.updatePitchStatus(audioConsole.tune().providePitchLevel(), audioConsole.tune().providePitchMinLevel(), audioConsole.tune().providePitchMaxLevel());
            this.mPitchAreaHolder.setEnable(true);
        } else {
            // INVISIBLE, not GONE, so the hidden pitch area keeps its space in the layout.
            this.moodTuneDialog_cl_pitchArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets up the accompaniment, voice and guide volume bars; all three share one indicator that
     * follows the finger.
     */
    private void initVolumesArea(MoodRecordAudioConsole audioConsole) {
        // One listener serves all three bars, so only a single indicator is shown at a time.
        TuneVolumeSeekBar.TouchingLocationListener touchingLocationListener = new TuneVolumeSeekBar.TouchingLocationListener() {
            @Override
            public void onTouching(TuneVolumeSeekBar seekBar, int offset, int curVolume) {
                // The indicator is placed at the bar's left edge plus the touch offset, on the
                // bar's top. Example: bar left 40 and offset 120 give translationX 160.
                moodTuneDialog_ll_volumeIndicator.setTranslationX(seekBar.getLeft() + offset);
                moodTuneDialog_ll_volumeIndicator.setTranslationY(seekBar.getTop());
                moodTuneDialog_ll_volumeIndicator.setVisibility(View.VISIBLE);
                moodTuneDialog_tv_volumeIndicatorVolume.setText(String.valueOf(curVolume));
            }

            @Override
            public void onTouchingFinished() {
                moodTuneDialog_ll_volumeIndicator.setVisibility(View.GONE);
            }
        };

        // Each bar starts from the console's current, default and maximum values for its channel.
        MoodRecordAudioConsole.TuneModule tune = audioConsole.tune();
        moodTuneDialog_tvs_accompanyVolume.updateVolumes(tune.getMusicVolume(), tune.musicDefaultVolume(), tune.musicMaxVolume());
        moodTuneDialog_tvs_accompanyVolume.setEnabled(true);
        moodTuneDialog_tvs_accompanyVolume.setTouchingLocationListener(touchingLocationListener);
        moodTuneDialog_tvs_accompanyVolume.setSeekListener(new TuneVolumeSeekBar.OnSimpleSeekListener() {
            @Override
            public void onSeeking(int volume) {
                MoodRecordAudioConsole audioConsole = mAudioConsole;
                if (audioConsole == null) {
                    return;
                }
                // Each drag step and the final value set the music volume on the console and then
                // tell the host, so sound and host stay in step.
                audioConsole.tune().setMusicVolume(volume);
                MooReverberationDialogListener listener = mListener;
                if (listener != null) {
                    listener.onMusicVolumeSelected(volume);
                }
            }

            @Override
            public void onSeekEnd(int volume) {
                MoodRecordAudioConsole audioConsole = mAudioConsole;
                if (audioConsole == null) {
                    return;
                }
                audioConsole.tune().setMusicVolume(volume);
                MooReverberationDialogListener listener = mListener;
                if (listener != null) {
                    listener.onMusicVolumeSelected(volume);
                }
            }
        });

        moodTuneDialog_tvs_voiceVolume.updateVolumes(tune.getVoiceVolume(), tune.voiceDefaultVolume(), tune.voiceMaxVolume());
        moodTuneDialog_tvs_voiceVolume.setTouchingLocationListener(touchingLocationListener);
        moodTuneDialog_tvs_voiceVolume.setSeekListener(new TuneVolumeSeekBar.OnSimpleSeekListener() {
            @Override
            public void onSeeking(int volume) {
                MoodRecordAudioConsole audioConsole = mAudioConsole;
                if (audioConsole == null) {
                    return;
                }
                // Same flow as the music bar, but for the voice channel; whether the bar is
                // enabled is set by the headset listener.
                audioConsole.tune().setVoiceVolume(volume);
                MooReverberationDialogListener listener = mListener;
                if (listener != null) {
                    listener.onVoiceVolumeSelected(volume);
                }
            }

            @Override
            public void onSeekEnd(int volume) {
                MoodRecordAudioConsole audioConsole = mAudioConsole;
                if (audioConsole == null) {
                    return;
                }
                audioConsole.tune().setVoiceVolume(volume);
                MooReverberationDialogListener listener = mListener;
                if (listener != null) {
                    listener.onVoiceVolumeSelected(volume);
                }
            }
        });

        // The guide bar is visible and enabled only when showOriginalSing is true and original
        // singing is active (nonzero status); the headset listener re-applies this on each change.
        if (!showOriginalSing) {
            this.moodTuneDialog_tvs_guideVolume.setVisibility(View.GONE);
        } else {
            MoodRecordAudioConsole.OriginalSingModule originalSing = audioConsole.originalSing();
            // Reads the status from the console a second time rather than through the originalSing
            // module fetched just above; both come from the same console.
            int originalStatus = audioConsole.originalSing().getOriginalStatus();
            if (originalStatus != 0) {
                moodTuneDialog_tvs_guideVolume.setVisibility(View.VISIBLE);
                moodTuneDialog_tvs_guideVolume.setEnabled(true);
            } else {
                moodTuneDialog_tvs_guideVolume.setVisibility(View.GONE);
                moodTuneDialog_tvs_guideVolume.setEnabled(false);
            }
            moodTuneDialog_tvs_guideVolume.updateVolumes(originalSing.getOriginalSingVolume(), originalSing.originalSingDefaultVolume(), originalSing.originalSingMaxVolume());
            moodTuneDialog_tvs_guideVolume.setTouchingLocationListener(touchingLocationListener);
            moodTuneDialog_tvs_guideVolume.setSeekListener(new TuneVolumeSeekBar.OnSimpleSeekListener() {
                @Override
                public void onSeeking(int volume) {
                    MoodRecordAudioConsole audioConsole = mAudioConsole;
                    if (audioConsole == null) {
                        return;
                    }
                    // Guide-volume changes go only to the console; the host listener is not told
                    // about them.
                    audioConsole.originalSing().changeOriginalSingVolume(volume);
                }

                @Override
                public void onSeekEnd(int volume) {
                    MoodRecordAudioConsole audioConsole = mAudioConsole;
                    if (audioConsole == null) {
                        return;
                    }
                    audioConsole.originalSing().changeOriginalSingVolume(volume);
                }
            });
        }
    }

    /**
     * Shared click handler for the close button and the strength page's reset and close buttons,
     * dispatched by view id.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Clicks are dropped while the pages are sliding so a new page switch cannot start
            // mid-animation.
            if (v == null || isAnimating()) {
                return;
            }
            int id = v.getId();
            if (id == R.id.moodTuneDialog_iv_close) {
                dismiss();
            } else if (id == R.id.moodTuneDialog_iv_customStrengthAreaClose) {
                changePageState(PAGE_STATE_NORMAL, null);
            } else if (id == R.id.moodTuneDialog_iv_customStrengthReset || id == R.id.moodTuneDialog_tv_customStrengthReset) {
                MoodRecordAudioConsole audioConsole = mAudioConsole;
                if (audioConsole == null) {
                    return;
                }
                // The reset target is looked up from the console's current reverberation, not from
                // the last tapped item; if no supported type matches, the reset does nothing.
                MoodRecordReverberationType[] reverberations = audioConsole.tune().supportReverberations();
                MoodRecordReverberationType currentReverberationType = findReverberation(reverberations, audioConsole.tune().getReverberation());
                if (currentReverberationType == null) {
                    return;
                }
                int defaultStrengthValue = currentReverberationType.defaultStrengthValue;
                audioConsole.tune().setReverberationStrength(currentReverberationType.engineId, defaultStrengthValue);
                // The seek bar's progress is set here, and the listener is told about the default
                // strength as a complete change.
                moodTuneDialog_tvs_customStrengthVolume.setProgress(defaultStrengthValue);
                MooReverberationDialogListener listener = mListener;
                if (listener != null) {
                    listener.onReverberationStrength(currentReverberationType.engineId, defaultStrengthValue, true);
                }
            }
        }
    };

    /**
     * Built on the first layout pass; null until then.
     */
    private ValueAnimator mPageStateAnimator;
    /**
     * Two page states; mPageState decides the pages' starting positions on the first layout and
     * which way the animator runs.
     */
    private final int PAGE_STATE_NORMAL = 0;
    private final int PAGE_STATE_REVERBERATION_STRENGTH = 1;
    private int mPageState = PAGE_STATE_NORMAL;
    /**
     * Switches pages by running the shared animator forward to the strength page or backward to
     * the main page, and installs the given seek listener on the strength bar first.
     */
    private void changePageState(int newState, TuneVolumeSeekBar.OnSeekListener volumeChangingListener) {
        ValueAnimator stateAnimator = this.mPageStateAnimator;
        // Nothing happens before the animator exists or when the page is already in the requested
        // state; in the second case the given seek listener is not installed.
        if (stateAnimator == null || this.mPageState == newState) {
            return;
        }
        // The state is recorded before animating, so isAnimating and restorePageOrDismiss see the
        // target state while the slide runs.
        this.mPageState = newState;

        // A running animator is cancelled before start() or reverse() is called on it. This keeps a
        // half-finished slide from overlapping the new one.
        if (stateAnimator.isRunning()) {
            stateAnimator.cancel();
        }
        // Passing null, as both return paths do, removes the strength listener so a leftover drag
        // no longer reaches the engine.
        moodTuneDialog_tvs_customStrengthVolume.setSeekListener(volumeChangingListener);
        if (newState == PAGE_STATE_NORMAL) {
            stateAnimator.reverse();
        } else {
            stateAnimator.start();
        }
    }

    /**
     * True only while the shared page animator exists and is running.
     */
    private boolean isAnimating() {
        ValueAnimator stateAnimator = mPageStateAnimator;
        return stateAnimator != null && stateAnimator.isRunning();
    }

    /**
     * Back press on the strength page returns to the main page; on the main page it closes the
     * dialog.
     */
    private void restorePageOrDismiss() {
        if (mPageState != PAGE_STATE_NORMAL) {
            changePageState(PAGE_STATE_NORMAL, null);
        } else {
            dismiss();
        }
    }

    /**
     * Adds the strength page's own indicator and hooks its reset and close buttons to the shared
     * click handler; its seek listener is set later by changePageState.
     */
    private void initCustomStrengthArea(MoodRecordAudioConsole audioConsole) {
        TuneVolumeSeekBar.TouchingLocationListener touchingLocationListener = new TuneVolumeSeekBar.TouchingLocationListener() {
            @Override
            public void onTouching(TuneVolumeSeekBar seekBar, int offset, int curVolume) {
                moodTuneDialog_ll_customStrengthVolumeIndicator.setTranslationX(seekBar.getLeft() + offset);
                moodTuneDialog_ll_customStrengthVolumeIndicator.setTranslationY(seekBar.getTop());
                moodTuneDialog_ll_customStrengthVolumeIndicator.setVisibility(View.VISIBLE);
                moodTuneDialog_tv_customStrengthVolumeIndicatorVolume.setText(String.valueOf(curVolume));
            }

            @Override
            public void onTouchingFinished() {
                moodTuneDialog_ll_customStrengthVolumeIndicator.setVisibility(View.GONE);
            }
        };
        // The image and text of the reset control lead to the same reset branch in mClickListener.
        moodTuneDialog_iv_customStrengthReset.setOnClickListener(mClickListener);
        moodTuneDialog_tv_customStrengthReset.setOnClickListener(mClickListener);
        moodTuneDialog_iv_customStrengthAreaClose.setOnClickListener(mClickListener);
        // Uses a separate indicator from the main page, placed by the same left-plus-offset rule.
        moodTuneDialog_tvs_customStrengthVolume.setTouchingLocationListener(touchingLocationListener);
    }

    /**
     * Scans the array for a type with the given engine id, skipping null entries; returns null for
     * a null or empty array or when nothing matches, and the last match when several share the id.
     */
    private MoodRecordReverberationType findReverberation(MoodRecordReverberationType[] reverberations, int engineId) {
        MoodRecordReverberationType currentReverberationType = null;
        if (reverberations != null && reverberations.length > 0) {
            for (int index = 0; index < reverberations.length; index++) {
                MoodRecordReverberationType temp = reverberations[index];
                if (temp != null && temp.engineId == engineId) {
                    currentReverberationType = temp;
                }
            }
        }
        return currentReverberationType;
    }


    /**
     * Tag string returned for this dialog fragment.
     */
    @Override
    protected String provideTag() {
        return "MoodReverberationDialog";
    }
}
