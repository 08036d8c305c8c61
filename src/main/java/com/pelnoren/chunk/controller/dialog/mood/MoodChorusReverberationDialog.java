/*
 * Bottom-sheet dialog fragment that lets the user adjust a recording's audio through a
 * MoodRecordAudioConsole: the reverberation preset, a per-preset reverberation strength, headset
 * loopback, pitch level and four stream volume bars. make stores the console, headset receiver,
 * display flags and listener in fields. onInflateView binds the views, then onViewCreated wires
 * each area, and the control handlers re-read those fields and write straight to the console's
 * tune, headset or originalSing module. Two pages share the sheet: the main tune area and a
 * strength area, swapped by one ValueAnimator built on first layout and driven by changePageState,
 * with mPageState recording the target page. Strength changes, loopback toggles and VIP prompts
 * are reported through MoodChorusReverberationDialogListener, and the headset subscription taken
 * during setup is released in onViewDestroyed.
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

public class MoodChorusReverberationDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {
    /**
     * When false, the guide volume bar stays hidden and gets no values or seek listener. The
     * headset callback also checks this flag before it shows the bar.
     */
    private boolean showOriginalSing;
    /**
     * When false, the pitch area is made INVISIBLE and no TunePitchAreaHolder is created, so
     * mPitchAreaHolder stays null.
     */
    private boolean showPitch;

    /**
     * Returned by the headset receiver in initLoopbackArea and unsubscribed exactly once in
     * onViewDestroyed.
     */
    private Subscription mHeadsetStatusSubscription;
    private MoodReverberationAdapter mReverberationsAdapter;
    private TuneLoopbackAreaHolder mLoopbackAreaHolder;
    private TunePitchAreaHolder mPitchAreaHolder;
    /**
     * Every handler reads this field again when it fires instead of keeping the value passed to
     * onViewCreated. If it is null when the view is created, the dialog dismisses itself before
     * any area is set up.
     */
    private MoodRecordAudioConsole mAudioConsole;
    private HeadsetStatusBroadcastReceiver mHeadsetStatusBroadcastReceiver;
    /**
     * Can be replaced after construction through setListener. Handlers read it when they fire, so
     * a later replacement takes effect immediately.
     */
    private MoodChorusReverberationDialogListener mListener;

    private final int PAGE_STATE_NORMAL = 0;
    private final int PAGE_STATE_REVERBERATION_STRENGTH = 1;
    /**
     * Holds the page being shown or being animated towards. It changes only in changePageState,
     * and it changes before the animation starts, so a back press during a slide already sees the
     * new state.
     */
    private int mPageState = PAGE_STATE_NORMAL;

    /**
     * Stays null until the tune area's first global layout, because the slide distances need
     * measured heights. Until then changePageState does nothing and isAnimating reports false.
     */
    private ValueAnimator mPageStateAnimator;

    /**
     * Root of the inflated layout; every other view field is looked up from it in onInflateView.
     */
    private View parentView;
    /**
     * The main page. It is moved off screen through setScrollY while the strength page is shown,
     * not hidden through visibility.
     */
    private ConstraintLayout moodChorusTuneDialog_cl_tuneArea;
    /**
     * The strength page. It sits in the same sheet as the tune area and is offset by its own
     * height while the main page is shown.
     */
    private ConstraintLayout moodChorusTuneDialog_cl_customStrengthArea;

    private ImageView moodChorusTuneDialog_iv_close;
    // 混响部分
    private RecyclerView moodChorusTuneDialog_rv_reverberations;
    // 耳返部分
    private ConstraintLayout moodChorusTuneDialog_cl_loopbackArea;
    // 升降调部分
    private ConstraintLayout moodChorusTuneDialog_cl_pitchArea;
    // 音量部分
    private TuneVolumeSeekBar moodChorusTuneDialog_tvs_destinationVoiceVolume;
    private TuneVolumeSeekBar moodChorusTuneDialog_tvs_accompanyVolume;
    private TuneVolumeSeekBar moodChorusTuneDialog_tvs_sourceVoiceVolume;
    private TuneVolumeSeekBar moodChorusTuneDialog_tvs_guideVolume;
    private LinearLayout moodChorusTuneDialog_ll_volumeIndicator;
    private TextView moodChorusTuneDialog_tv_volumeIndicatorVolume;

    // 定制混响强度
    private TextView moodChorusTuneDialog_tv_customStrengthTitle;
    private ImageView moodChorusTuneDialog_iv_customStrengthReset;
    private TextView moodChorusTuneDialog_tv_customStrengthReset;
    private ImageView moodChorusTuneDialog_iv_customStrengthAreaClose;
    private TuneVolumeSeekBar moodChorusTuneDialog_tvs_customStrengthVolume;
    private LinearLayout moodChorusTuneDialog_ll_customStrengthVolumeIndicator;
    private TextView moodChorusTuneDialog_tv_customStrengthVolumeIndicatorVolume;

    
    public MoodChorusReverberationDialog() {

    }

    /**
     * Factory that builds the dialog and assigns its collaborators directly to fields. The
     * fragment has no arguments bundle, so these values exist only on this instance.
     */
    public static MoodChorusReverberationDialog make(final FragmentActivity activity, 
                                                     final MoodRecordAudioConsole audioConsole,
                                                     final HeadsetStatusBroadcastReceiver headsetStatusBroadcastReceiver,
                                                     final boolean showOriginalSing,
                                                     final boolean showPitch,
                                                     final MoodChorusReverberationDialog.MoodChorusReverberationDialogListener listener) {
        MoodChorusReverberationDialog dialog = new MoodChorusReverberationDialog();
        dialog.setDependentActivity(activity);
        dialog.mAudioConsole = audioConsole;
        dialog.mListener = listener;
        dialog.mHeadsetStatusBroadcastReceiver = headsetStatusBroadcastReceiver;
        dialog.showOriginalSing = showOriginalSing;
        dialog.showPitch = showPitch;
        return dialog;
    }

    /**
     * Swaps the callback target. Seek listeners already attached to the strength bar keep the
     * listener that was current when they were created.
     */
    public void setListener(final MoodChorusReverberationDialog.MoodChorusReverberationDialogListener listener) {
        mListener = listener;
    }

    /**
     * Back presses go to restorePageOrDismiss, so the first back press on the strength page slides
     * back to the main page instead of closing the dialog.
     */
    @Override
    public Dialog onCreateDialog(Context context, Bundle savedInstanceState) {
        return new Dialog(context, this.getTheme()) {
            @Override
            public void onBackPressed() {
                restorePageOrDismiss();
            }
        };
    }

    /**
     * Runs after super so the dialog and its window exist. The attributes make the window a
     * full-width sheet that wraps its content and is pinned to the bottom edge with no margins.
     * Each null check skips the styling without an error.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                if (lp != null) {
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.BOTTOM;
                    lp.horizontalMargin = 0.0F;
                    lp.verticalMargin = 0.0F;
                    window.setAttributes(lp);
                }
            }
        }
    }

    /**
     * Records one behavior event on every dismissal, whether the dialog was closed by the close
     * button, a back press, an outside touch or the VIP prompt.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        BehaviorManager.ins().singleEvent("feedSetTuning");
    }

    /**
     * Binds every view field before onViewCreated runs. All later setup code expects these fields
     * to be non-null.
     */
    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        parentView = inflater.inflate(R.layout.dialog_mood_chorus_tune, container, false);

        moodChorusTuneDialog_cl_tuneArea = parentView.findViewById(R.id.moodChorusTuneDialog_cl_tuneArea);
        moodChorusTuneDialog_cl_customStrengthArea = parentView.findViewById(R.id.moodChorusTuneDialog_cl_customStrengthArea);

        moodChorusTuneDialog_iv_close = parentView.findViewById(R.id.moodChorusTuneDialog_iv_close);

        // 混响部分
        moodChorusTuneDialog_rv_reverberations = parentView.findViewById(R.id.moodChorusTuneDialog_rv_reverberations);
        // The reverberation presets scroll horizontally in a single row and are not reversed.
        moodChorusTuneDialog_rv_reverberations.setLayoutManager(new FixScrollToCenterLinearLayoutManager(moodChorusTuneDialog_rv_reverberations.getContext(), RecyclerView.HORIZONTAL, false));
        // 耳返部分
        moodChorusTuneDialog_cl_loopbackArea = parentView.findViewById(R.id.moodChorusTuneDialog_cl_loopbackArea);
        // 移调部分
        moodChorusTuneDialog_cl_pitchArea = parentView.findViewById(R.id.moodChorusTuneDialog_cl_pitchArea);
        // 音量部分
        moodChorusTuneDialog_tvs_destinationVoiceVolume = parentView.findViewById(R.id.moodChorusTuneDialog_tvs_destinationVoiceVolume);
        moodChorusTuneDialog_tvs_accompanyVolume = parentView.findViewById(R.id.moodChorusTuneDialog_tvs_accompanyVolume);
        moodChorusTuneDialog_tvs_sourceVoiceVolume = parentView.findViewById(R.id.moodChorusTuneDialog_tvs_sourceVoiceVolume);
        moodChorusTuneDialog_tvs_guideVolume = parentView.findViewById(R.id.moodChorusTuneDialog_tvs_guideVolume);
        moodChorusTuneDialog_ll_volumeIndicator = parentView.findViewById(R.id.moodChorusTuneDialog_ll_volumeIndicator);
        moodChorusTuneDialog_tv_volumeIndicatorVolume = parentView.findViewById(R.id.moodChorusTuneDialog_tv_volumeIndicatorVolume);

        // 定制混响
        moodChorusTuneDialog_tv_customStrengthTitle = parentView.findViewById(R.id.moodChorusTuneDialog_tv_customStrengthTitle);
        moodChorusTuneDialog_iv_customStrengthReset = parentView.findViewById(R.id.moodChorusTuneDialog_iv_customStrengthReset);
        moodChorusTuneDialog_tv_customStrengthReset = parentView.findViewById(R.id.moodChorusTuneDialog_tv_customStrengthReset);
        moodChorusTuneDialog_iv_customStrengthAreaClose = parentView.findViewById(R.id.moodChorusTuneDialog_iv_customStrengthAreaClose);
        moodChorusTuneDialog_tvs_customStrengthVolume = parentView.findViewById(R.id.moodChorusTuneDialog_tvs_customStrengthVolume);
        moodChorusTuneDialog_ll_customStrengthVolumeIndicator = parentView.findViewById(R.id.moodChorusTuneDialog_ll_customStrengthVolumeIndicator);
        moodChorusTuneDialog_tv_customStrengthVolumeIndicatorVolume = parentView.findViewById(R.id.moodChorusTuneDialog_tv_customStrengthVolumeIndicatorVolume);
        return parentView;
    }

    /**
     * The order matters: the close button and the layout listener are set first, and then the
     * areas are initialised. initVolumesArea must run before the headset subscription first
     * reports, or else the guide and destination bars can have listeners and values while
     * visibility is still being changed.
     */
    @Override
    protected void onViewCreated() {
        final MoodRecordAudioConsole audioConsole = this.mAudioConsole;
        final HeadsetStatusBroadcastReceiver headsetStatusBroadcastReceiver = this.mHeadsetStatusBroadcastReceiver;
        // Without a console no control can work, so the dialog closes before any listener or
        // subscription is created. This also means onViewDestroyed has nothing to unsubscribe.
        if (null == audioConsole) {
            dismiss();
            return;
        }

        moodChorusTuneDialog_iv_close.setOnClickListener(mClickListener);

        // Heights are only known after layout, so the start offsets and the animator are built
        // here. The listener removes itself first so that later relayouts do not build a second
        // animator.
        moodChorusTuneDialog_cl_tuneArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                moodChorusTuneDialog_cl_tuneArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The start offsets follow mPageState. On the normal page the tune area is at 0
                // and the strength area is offset by its own negative height. Otherwise the tune
                // area is offset by its height and the strength area is at 0.
                if (mPageState == PAGE_STATE_NORMAL) {
                    moodChorusTuneDialog_cl_tuneArea.setScrollY(0);
                    moodChorusTuneDialog_cl_customStrengthArea.setScrollY(-moodChorusTuneDialog_cl_customStrengthArea.getHeight());
                } else {
                    moodChorusTuneDialog_cl_tuneArea.setScrollY(moodChorusTuneDialog_cl_tuneArea.getHeight());
                    moodChorusTuneDialog_cl_customStrengthArea.setScrollY(0);
                }
                // The animator runs from fraction 0, where the main page is shown, to fraction 1,
                // where the strength page is shown. It is only built here; changePageState plays
                // it forward with start or backward with reverse.
                ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                animator.setDuration(250);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = animation.getAnimatedFraction();
                        // Both pages move together as the fraction changes. With a height of 400
                        // and a fraction of 0.5, the strength area's scrollY is (1 - 0.5) * -400 =
                        // -200 and the tune area's scrollY is 0.5 * 400 = 200, so each page is
                        // halfway through its slide.
                        moodChorusTuneDialog_cl_customStrengthArea.setScrollY((int) ((1.0f - value) * -moodChorusTuneDialog_cl_customStrengthArea.getHeight()));
                        moodChorusTuneDialog_cl_tuneArea.setScrollY((int) (value * moodChorusTuneDialog_cl_tuneArea.getHeight()));
                    }
                });
                mPageStateAnimator = animator;
            }
        });

        // 混响组件
        initReverberationsArea(audioConsole);

        // 耳返组件
        initLoopbackArea(audioConsole, headsetStatusBroadcastReceiver);

        // 移调组件
        initPitchArea(audioConsole);

        // 原唱、伴奏、归音控制
        initVolumesArea(audioConsole);

        // 定制混响强度
        initCustomStrengthArea(audioConsole);
    }

    /**
     * The field is copied and cleared before unsubscribing, so a repeated call finds null and does
     * not unsubscribe twice.
     */
    @Override
    protected void onViewDestroyed() {
        Subscription headsetStatusSubscription = mHeadsetStatusSubscription;
        mHeadsetStatusSubscription = null;
        if (null != headsetStatusSubscription) {
            headsetStatusSubscription.unsubscribe();
        }
    }

    /**
     * The click listener uses this to ignore taps while the pages are sliding. Before first layout
     * the animator is null, so this reports false.
     */
    private boolean isAnimating() {
        return null != mPageStateAnimator && mPageStateAnimator.isRunning();
    }

    /**
     * Back-press handling: from the strength page it returns to the normal page and detaches the
     * strength seek listener by passing null; from the normal page it dismisses.
     */
    private void restorePageOrDismiss() {
        if (mPageState != PAGE_STATE_NORMAL) {
            changePageState(PAGE_STATE_NORMAL, null);
        } else {
            dismiss();
        }
    }

    /**
     * Builds the preset list from the console's supported reverberations. The preselected item is
     * found by matching the engine's current reverberation id. If no preset matches, the adapter
     * receives null.
     */
    private void initReverberationsArea(final MoodRecordAudioConsole audioConsole) {
        // 混响列表
        MoodRecordReverberationType[] reverberations = audioConsole.tune().supportReverberations();
        MoodReverberationAdapter reverberationsAdapter = new MoodReverberationAdapter(reverberations, findReverberation(reverberations, audioConsole.tune().getReverberation()));
        mReverberationsAdapter = reverberationsAdapter;
        reverberationsAdapter.setMoodTuneConfirmListener(new MoodReverberationAdapter.MoodReverberationAdapterListener() {
            @Override
            public void onReverberationClicked(MoodReverberationAdapter adapter, MoodRecordReverberationType reverberation) {
                final MoodRecordAudioConsole audioConsole = mAudioConsole;
                final MoodChorusReverberationDialogListener listener = mListener;
                // Without both a console and a listener the tap does nothing, because VIP prompts
                // and strength values both depend on the listener.
                if (null == audioConsole || null == listener) {
                    return;
                }

                // 若选中的混响是Vip功能，需要判断是否Vip
                if (reverberation.isVipType && !BaseUserConfig.ins().isVipAvailable() && !TuneParametersModule.hasTuneEnable()) {
                    // A VIP preset is blocked only when all three tests hold: the preset is
                    // VIP-only, VIP is not available, and tune is not enabled through
                    // TuneParametersModule. The engine setting is left unchanged, and the dialog
                    // closes after asking the listener to open the purchase panel.
                    listener.openVipPanel();
                    dismiss();
                    return;
                }

                audioConsole.tune().setReverberation(reverberation.engineId);
                // The adapter returns the new selected index. Any index outside 0 to itemCount -
                // 1, such as a negative one, skips the smooth scroll.
                int position = adapter.updateSelectingReverberation(reverberation);
                if (position >= 0 && position < adapter.getItemCount()) {
                    moodChorusTuneDialog_rv_reverberations.smoothScrollToPosition(position);
                }

                // 若选中的混响支持定制混响强度，应该直接弹出定制混响强度调试面板
                if (reverberation.supportStrength) {
                    // 切换混响强度控制面板
                    final int strengthValue = listener.provideReverberationCustomStrength(reverberation);
                    audioConsole.tune().setReverberationStrength(reverberation.engineId, strengthValue);
                    moodChorusTuneDialog_tv_customStrengthTitle.setText(reverberation.nameStringRes);
                    moodChorusTuneDialog_tvs_customStrengthVolume.setVolumeTypeText(R.string.reverberation);
                    // The bar shows the current value together with the preset's default and
                    // maximum strength. The reset button later restores the same
                    // defaultStrengthValue.
                    moodChorusTuneDialog_tvs_customStrengthVolume.updateVolumes(strengthValue, reverberation.defaultStrengthValue, reverberation.maxStrengthValue);
                    // The seek listener captures this reverberation's engineId. Moving the bar
                    // therefore always adjusts the preset that opened the page, until
                    // changePageState installs a different listener.
                    changePageState(PAGE_STATE_REVERBERATION_STRENGTH, new TuneVolumeSeekBar.OnSeekListener() {
                        @Override
                        public void onSeekStart() {

                        }

                        @Override
                        public void onSeeking(int progress) {
                            audioConsole.tune().setReverberationStrength(reverberation.engineId, progress);
                            // During a drag the listener is told end=false on each step. onSeekEnd
                            // sends the final value with end=true, so listeners can tell a live
                            // preview from a committed value.
                            listener.onReverberationStrength(reverberation.engineId, progress, false);
                        }

                        @Override
                        public void onSeekEnd(int progress) {
                            audioConsole.tune().setReverberationStrength(reverberation.engineId, progress);
                            listener.onReverberationStrength(reverberation.engineId, progress, true);
                        }
                    });
                }
            }

            @Override
            public boolean onReverberationLongClicked() {
                // Long presses are handled by TuneConfirmDialog.open, and its boolean result is
                // returned to the adapter as the long-click result.
                return TuneConfirmDialog.open(getActivity(), 2);
            }
        });
        moodChorusTuneDialog_rv_reverberations.setAdapter(reverberationsAdapter);
        // Jumps without animation so that the preselected preset is in view when the dialog opens.
        moodChorusTuneDialog_rv_reverberations.scrollToPosition(reverberationsAdapter.getSelectingPosition());
    }

    /**
     * Sets up the loopback toggle and subscribes to headset changes. The subscription is stored in
     * mHeadsetStatusSubscription so that onViewDestroyed can release it.
     */
    private void initLoopbackArea(final MoodRecordAudioConsole audioConsole, final HeadsetStatusBroadcastReceiver headSet) {
        mLoopbackAreaHolder = new TuneLoopbackAreaHolder(moodChorusTuneDialog_cl_loopbackArea, new TuneLoopbackAreaHolderListener() {
            @Override
            public void onToggleLoopbackClicked(TuneLoopbackAreaHolder holder) {
                final MoodRecordAudioConsole audioConsole = mAudioConsole;
                final HeadsetStatusBroadcastReceiver headsetStatusBroadcastReceiver = mHeadsetStatusBroadcastReceiver;
                if (audioConsole == null || headsetStatusBroadcastReceiver == null) {
                    return;
                }

                // Checks run in order: a device without loopback support gets a toast and nothing
                // else, and headset state is read only after that check passes.
                boolean isSupportLoopback = audioConsole.headset().isSupportLoopback();
                if (!isSupportLoopback) {
                    ToastUtils.showText(R.string.tune_device_not_support_loopback);
                    return;
                }

                boolean headsetUsing = headsetStatusBroadcastReceiver.isSurelyWiredHeadsetUsing();
                boolean bluetoothHeadsetConnected = headsetStatusBroadcastReceiver.isBluetoothHeadsetConnected();
                boolean bluetoothHeadsetUsing = headsetStatusBroadcastReceiver.isBluetoothHeadsetUsing();

                // 根据耳机状态和引擎耳返状态判断是否开启或关闭耳返
                if (audioConsole.headset().isLoopbackOn()) {
                    // 设置是否启用耳返音效
                    audioConsole.headset().switchLoopback(false, true);
                    // The holder receives support, wired-headset use and the new loopback state.
                    // Support is passed as true because the unsupported case has already returned.
                    holder.updateLoopbackStatus(true, headsetUsing, false);
                    if (mListener != null) {
                        // In both toggle branches the listener receives true as its second
                        // argument, and the first argument is the new on or off state.
                        mListener.onLoopbackStatusUpdated(false, true);
                    }
                } else {
                    if (headsetUsing) {
                        // 设置是否启用耳返音效
                        audioConsole.headset().switchLoopback(true, true);
                        holder.updateLoopbackStatus(true, true, true);
                        if (mListener != null) {
                            mListener.onLoopbackStatusUpdated(true, true);
                        }
                    } else if (bluetoothHeadsetUsing || bluetoothHeadsetConnected) {
                        ToastUtils.showText(R.string.room_bluetooth_headset_can_not_loopback);
                    } else {
                        ToastUtils.showText(R.string.room_loopback_need_headset_hint);
                    }
                }
            }
        });
        // 耳机插拔广播
        mHeadsetStatusSubscription = headSet.subscribeHeadsetStatusChanged(new HeadsetStatusBroadcastReceiver.HeadsetStatusListener() {
            @Override
            public void onHeadsetConnectStatusChanged(boolean isHeadsetUsing, boolean isSurelyWiredHeadsetUsing, boolean isBluetoothHeadsetConnected, boolean isBluetoothHeadsetUsing, boolean preBluetoothHeadsetConnected, boolean preIsBluetoothHeadsetUsing, boolean isInit, boolean isHeadsetChanged, boolean isAdbHeadsetUsing) {
                // 需要更新按钮状态、文案、音量小旗子等
                final MoodRecordAudioConsole audioConsole = mAudioConsole;
                final TuneLoopbackAreaHolder loopbackAreaHolder = mLoopbackAreaHolder;
                if (null == audioConsole) {
                    return;
                }
                if (null != loopbackAreaHolder) {
                    // A wired headset counts here only if isAdbHeadsetUsing is false. The toggle
                    // handler does not make this exclusion when it decides whether loopback can be
                    // turned on.
                    loopbackAreaHolder.updateLoopbackStatus(audioConsole.headset().isSupportLoopback(), isSurelyWiredHeadsetUsing && !isAdbHeadsetUsing, audioConsole.headset().isLoopbackOn());
                }

                // 更新原唱音量button状态
                int originalStatus = audioConsole.originalSing().getOriginalStatus();
                // When original sing is shown, a nonzero status shows and enables the guide volume
                // bar. Otherwise it is hidden. This check runs again on every headset change.
                if (showOriginalSing && originalStatus != 0) {
                    moodChorusTuneDialog_tvs_guideVolume.setEnabled(true);
                    moodChorusTuneDialog_tvs_guideVolume.setVisibility(View.VISIBLE);
                } else {
                    moodChorusTuneDialog_tvs_guideVolume.setEnabled(false);
                    moodChorusTuneDialog_tvs_guideVolume.setVisibility(View.GONE);
                }
                // The destination voice bar is enabled only while a wired headset is in use.
                // initVolumesArea fills its values but never enables it.
                moodChorusTuneDialog_tvs_destinationVoiceVolume.setEnabled(isSurelyWiredHeadsetUsing);
            }
        }, true);
    }

    /**
     * Creates the pitch holder only when showPitch is set. INVISIBLE, unlike GONE, keeps the pitch
     * area's space in the layout.
     */
    private void initPitchArea(final MoodRecordAudioConsole audioConsole) {
        if (showPitch) {
            // 移调组件，设置音high、音low状态
            mPitchAreaHolder = new TunePitchAreaHolder(moodChorusTuneDialog_cl_pitchArea, new TunePitchAreaHolderListener() {
                @Override
                public void onPitchDownClicked(TunePitchAreaHolder holder) {
                    changePitch(-1, holder);
                }

                @Override
                public void onPitchUpClicked(TunePitchAreaHolder holder) {
                    changePitch(1, holder);
                }

                // Steps the pitch by change (-1 or +1) from the engine's current level. The step
                // is refused with a toast while original sing is active, meaning a nonzero status.
                private void changePitch(final int change, final TunePitchAreaHolder holder) {
                    MoodRecordAudioConsole audioConsole = mAudioConsole;
                    if (null == audioConsole) {
                        return;
                    }
                    // 原唱状态下不可升降调
                    int status = audioConsole.originalSing().getOriginalStatus();
                    if (status != 0) {
                        ToastUtils.showText(R.string.original_unusable);
                        return;
                    }
                    int pitchValue = audioConsole.tune().providePitchLevel() + change;
                    int minLevel = audioConsole.tune().providePitchMinLevel();
                    int maxLevel = audioConsole.tune().providePitchMaxLevel();
                    // Only levels inside the engine's inclusive range are applied. For example,
                    // with a maximum of 2 and a current level of 2, pressing up gives 3, which
                    // fails the test, so nothing changes and no message is shown.
                    if (pitchValue >= minLevel && pitchValue <= maxLevel) {
                        audioConsole.tune().setPitchLevel(pitchValue);
                        holder.updatePitchStatus(pitchValue, minLevel, maxLevel);
                    }
                }
            });
            // The buttons start from the engine's current level and bounds, so their state matches
            // the engine before any press.
            mPitchAreaHolder.updatePitchStatus(audioConsole.tune().providePitchLevel(), audioConsole.tune().providePitchMinLevel(), audioConsole.tune().providePitchMaxLevel());
            mPitchAreaHolder.setEnable(true);
        } else {
            moodChorusTuneDialog_cl_pitchArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the accompaniment, destination voice, source voice and guide bars from the tune and
     * originalSing modules. Each bar gets current, default and maximum values and a seek listener
     * that writes the value back on each drag step and again at the end.
     */
    private void initVolumesArea(final MoodRecordAudioConsole audioConsole) {
        // 音量指示器
        TuneVolumeSeekBar.TouchingLocationListener touchingLocationListener = new TuneVolumeSeekBar.TouchingLocationListener() {
            @Override
            public void onTouchingFinished() {
                moodChorusTuneDialog_ll_volumeIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onTouching(TuneVolumeSeekBar seekBar, int translateX, int volume) {
                moodChorusTuneDialog_ll_volumeIndicator.setTranslationX(seekBar.getLeft() + translateX);
                moodChorusTuneDialog_ll_volumeIndicator.setTranslationY(seekBar.getTop());
                moodChorusTuneDialog_ll_volumeIndicator.setVisibility(View.VISIBLE);
                moodChorusTuneDialog_tv_volumeIndicatorVolume.setText(String.valueOf(volume));
            }
        };

        // 背景音乐Audio流
        MoodRecordAudioConsole.TuneModule tune = audioConsole.tune();
        moodChorusTuneDialog_tvs_accompanyVolume.updateVolumes(tune.getMusicVolume(), tune.musicDefaultVolume(), tune.musicMaxVolume());
        // Only the accompaniment bar is enabled here. The destination bar's enabled state comes
        // from the headset callback, and the guide bar's from the original sing status.
        moodChorusTuneDialog_tvs_accompanyVolume.setEnabled(true);
        moodChorusTuneDialog_tvs_accompanyVolume.setTouchingLocationListener(touchingLocationListener);
        moodChorusTuneDialog_tvs_accompanyVolume.setSeekListener(new TuneVolumeSeekBar.OnSimpleSeekListener() {
            @Override
            public void onSeeking(int progress) {
                MoodRecordAudioConsole audioConsole = mAudioConsole;
                if (null != audioConsole) {
                    audioConsole.tune().setMusicVolume(progress);
                }
            }

            @Override
            public void onSeekEnd(int progress) {
                MoodRecordAudioConsole audioConsole = mAudioConsole;
                if (null != audioConsole) {
                    audioConsole.tune().setMusicVolume(progress);
                }
            }
        });
        // 目标声音Audio流
        moodChorusTuneDialog_tvs_destinationVoiceVolume.updateVolumes(tune.getVoiceVolume(), tune.voiceDefaultVolume(), tune.voiceMaxVolume());
        moodChorusTuneDialog_tvs_destinationVoiceVolume.setTouchingLocationListener(touchingLocationListener);
        moodChorusTuneDialog_tvs_destinationVoiceVolume.setSeekListener(new TuneVolumeSeekBar.OnSimpleSeekListener() {
            @Override
            public void onSeeking(int progress) {
                MoodRecordAudioConsole audioConsole = mAudioConsole;
                if (null != audioConsole) {
                    audioConsole.tune().setVoiceVolume(progress);
                }
            }

            @Override
            public void onSeekEnd(int progress) {
                MoodRecordAudioConsole audioConsole = mAudioConsole;
                if (null != audioConsole) {
                    audioConsole.tune().setVoiceVolume(progress);
                }
            }
        });
        // 原始声音音量
        moodChorusTuneDialog_tvs_sourceVoiceVolume.updateVolumes(tune.getSourceVoiceVolume(), tune.sourceVoiceDefaultVolume(), tune.sourceVoiceMaxVolume());
        moodChorusTuneDialog_tvs_sourceVoiceVolume.setTouchingLocationListener(touchingLocationListener);
        moodChorusTuneDialog_tvs_sourceVoiceVolume.setSeekListener(new TuneVolumeSeekBar.OnSimpleSeekListener() {
            @Override
            public void onSeeking(int progress) {
                MoodRecordAudioConsole audioConsole = mAudioConsole;
                if (null != audioConsole) {
                    audioConsole.tune().setSourceVoiceVolume(progress);
                }
            }

            @Override
            public void onSeekEnd(int progress) {
                MoodRecordAudioConsole audioConsole = mAudioConsole;
                if (null != audioConsole) {
                    audioConsole.tune().setSourceVoiceVolume(progress);
                }
            }
        });
        // 原唱音量
        if (!showOriginalSing) {
            moodChorusTuneDialog_tvs_guideVolume.setVisibility(View.GONE);
        } else {
            MoodRecordAudioConsole.OriginalSingModule originalSing = audioConsole.originalSing();
            int status = audioConsole.originalSing().getOriginalStatus();
            // A nonzero original sing status shows and enables the guide bar; zero hides and
            // disables it. The headset callback applies the same rule again later.
            if (status != 0) {
                moodChorusTuneDialog_tvs_guideVolume.setVisibility(View.VISIBLE);
                moodChorusTuneDialog_tvs_guideVolume.setEnabled(true);
            } else {
                moodChorusTuneDialog_tvs_guideVolume.setVisibility(View.GONE);
                moodChorusTuneDialog_tvs_guideVolume.setEnabled(false);
            }
            moodChorusTuneDialog_tvs_guideVolume.updateVolumes(originalSing.getOriginalSingVolume(), originalSing.originalSingDefaultVolume(), originalSing.originalSingMaxVolume());
            moodChorusTuneDialog_tvs_guideVolume.setTouchingLocationListener(touchingLocationListener);
            moodChorusTuneDialog_tvs_guideVolume.setSeekListener(new TuneVolumeSeekBar.OnSimpleSeekListener() {
                @Override
                public void onSeeking(int progress) {
                    MoodRecordAudioConsole audioConsole = mAudioConsole;
                    if (null != audioConsole) {
                        // Guide volume goes through the originalSing module, not the tune module
                        // used by the other three bars.
                        audioConsole.originalSing().changeOriginalSingVolume(progress);
                    }
                }

                @Override
                public void onSeekEnd(int progress) {
                    MoodRecordAudioConsole audioConsole = mAudioConsole;
                    if (null != audioConsole) {
                        audioConsole.originalSing().changeOriginalSingVolume(progress);
                    }
                }
            });
        }
    }

    /**
     * Wires the strength page's reset and close buttons and its value indicator. The strength
     * bar's seek listener is not attached here; changePageState attaches it when the page opens.
     */
    private void initCustomStrengthArea(final MoodRecordAudioConsole audioConsole) {
        // 音量指示器
        TuneVolumeSeekBar.TouchingLocationListener touchingLocationListener = new TuneVolumeSeekBar.TouchingLocationListener() {
            @Override
            public void onTouchingFinished() {
                moodChorusTuneDialog_ll_customStrengthVolumeIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onTouching(TuneVolumeSeekBar seekBar, int translateX, int volume) {
                moodChorusTuneDialog_ll_customStrengthVolumeIndicator.setTranslationX(seekBar.getLeft() + translateX);
                moodChorusTuneDialog_ll_customStrengthVolumeIndicator.setTranslationY(seekBar.getTop());
                moodChorusTuneDialog_ll_customStrengthVolumeIndicator.setVisibility(View.VISIBLE);
                moodChorusTuneDialog_tv_customStrengthVolumeIndicatorVolume.setText(String.valueOf(volume));
            }
        };
        moodChorusTuneDialog_iv_customStrengthReset.setOnClickListener(mClickListener);
        moodChorusTuneDialog_tv_customStrengthReset.setOnClickListener(mClickListener);
        moodChorusTuneDialog_iv_customStrengthAreaClose.setOnClickListener(mClickListener);
        moodChorusTuneDialog_tvs_customStrengthVolume.setTouchingLocationListener(touchingLocationListener);
    }

    // 查询引擎id对应的混响信息
    private MoodRecordReverberationType findReverberation(final MoodRecordReverberationType[] reverberations, final int engineId) {
        MoodRecordReverberationType reverberation = null;
        if (null != reverberations && reverberations.length > 0) {
            for (int i = 0; i < reverberations.length; i++) {
                MoodRecordReverberationType r = reverberations[i];
                if (null != r && r.engineId == engineId) {
                    reverberation = r;
                }
            }
        }
        return reverberation;
    }

    /**
     * A tap outside the sheet cancels and dismisses the dialog directly, even from the strength
     * page, unlike a back press.
     */
    @Override
    protected void onDialogCreated(final Dialog dialog) {
        super.onDialogCreated(dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Switches pages. It returns early before first layout, when the animator is still null, or
     * when the page is already shown. Otherwise it records the new state, then plays the slide
     * forward to the strength page or backward to the normal page.
     */
    private void changePageState(final int pageState, final TuneVolumeSeekBar.OnSeekListener seekListener) {
        ValueAnimator pageStateAnimator = mPageStateAnimator;
        if (null == pageStateAnimator) {
            return;
        }

        if (mPageState == pageState) {
            return;
        }

        mPageState = pageState;
        // A running slide is cancelled before the strength seek bar gets its new listener and the
        // animation runs again in the chosen direction.
        if (pageStateAnimator.isRunning()) {
            pageStateAnimator.cancel();
        }

        // 切换当前定制混响强度面板的seek监听器
        moodChorusTuneDialog_tvs_customStrengthVolume.setSeekListener(seekListener);
        if (pageState == PAGE_STATE_NORMAL) {
            pageStateAnimator.reverse();
        } else {
            pageStateAnimator.start();
        }
    }

    /**
     * Shared by the close, strength-close and both reset views. Taps are ignored while a page
     * slide is running, so a page cannot be switched or reset in the middle of the animation.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(final View view) {
            if (view == null || isAnimating()) {
                return;
            }
            int id = view.getId();
            if (id == R.id.moodChorusTuneDialog_iv_close) {
                dismiss();
            } else if (id == R.id.moodChorusTuneDialog_iv_customStrengthAreaClose) {
                changePageState(PAGE_STATE_NORMAL, null);
            } else if (id == R.id.moodChorusTuneDialog_iv_customStrengthReset
                    || id == R.id.moodChorusTuneDialog_tv_customStrengthReset) {
                // 点击重置按钮，恢复默认混响强度
                MoodRecordAudioConsole audioConsole = mAudioConsole;
                if (null == audioConsole) {
                    return;
                }
                // 恢复默认混响强度
                MoodRecordReverberationType[] reverberations = audioConsole.tune().supportReverberations();
                // Reset acts on the engine's current reverberation, looked up by id, not on the
                // preset that opened the page. If no supported preset matches, nothing happens.
                MoodRecordReverberationType reverberation = findReverberation(reverberations, audioConsole.tune().getReverberation());
                if (null != reverberation) {
                    // 当前选中的混响强度是ReverberationType里的defaultStrengthValue字段
                    int strengthValue = reverberation.defaultStrengthValue;
                    // The default strength is applied to the engine, moved onto the bar and
                    // reported to the listener with end=true, in that order. This matches the
                    // final step of a completed drag.
                    audioConsole.tune().setReverberationStrength(reverberation.engineId, strengthValue);
                    moodChorusTuneDialog_tvs_customStrengthVolume.setProgress(strengthValue);
                    final MoodChorusReverberationDialogListener listener = mListener;
                    if (null != listener) {
                        listener.onReverberationStrength(reverberation.engineId, strengthValue, true);
                    }
                }
            }
        }
    };

    /**
     * Value passed to the base dialog class as its fragment style.
     */
    @Override
    protected int provideDialogFragmentStyle() {
        return 2;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnimAndClipBoard;
    }

    @Override
    protected String provideTag() {
        return "MoodChorusReverberationDialog";
    }

    /**
     * Priority reported through DialogHint.AutoPriorityProvider.
     */
    @Override
    public int providePriority() {
        return 200;
    }


    /**
     * provideReverberationCustomStrength supplies the starting strength whenever a preset with an
     * adjustable strength is picked, and that value is applied to the engine before the bar shows
     * it. onReverberationStrength gets end=false during drags and end=true at drag end or on
     * reset. onLoopbackStatusUpdated follows each toggle. openVipPanel is called just before the
     * dialog dismisses itself.
     */
    public interface MoodChorusReverberationDialogListener {
        /*
         *  混响定制强度接口
         */
        int provideReverberationCustomStrength(final MoodRecordReverberationType reverberation);

        /*
         * 定制混响强度
         */
        void onReverberationStrength(final int engineId, final int strength, boolean end);

        /*
         *  耳返状态更新了
         */
        void onLoopbackStatusUpdated(final boolean openLoopback, final boolean loopbackAutomatic);

        /*
         *  打开VIP购买面板
         */
        void openVipPanel();
    }
}
