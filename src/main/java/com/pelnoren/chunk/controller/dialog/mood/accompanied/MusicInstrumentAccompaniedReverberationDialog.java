/*
 * Builds a bottom-anchored tuning sheet that edits a MoodRecordAudioConsole live: the
 * reverberation type, a per-type reverberation strength, in-ear loopback, pitch, and the music and
 * voice volumes. make() stores the console, the headset receiver and the host listener in fields,
 * and onViewCreated wires each area to the console. Every control writes straight into
 * console.tune() or console.headset(), and strength changes and dismissal are reported to the
 * host. Two panels share one slot and are switched by a single 250 ms ValueAnimator that is built
 * on the first layout pass, so changePageState, the Back key and the close buttons all depend on
 * that pass having run. The headset subscription taken in initLoopbackArea lasts until
 * onViewDestroyed releases it.
 */
package com.pelnoren.chunk.controller.dialog.mood.accompanied;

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
import androidx.fragment.app.DialogFragment;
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
 * Reports priority 200 through AutoPriorityProvider. The inflate, view-created and view-destroyed
 * hooks below override the base dialog class.
 */
public class MusicInstrumentAccompaniedReverberationDialog extends BaseDialogFragmentBizarreTypeDialog
        implements DialogHint.AutoPriorityProvider{

    /**
     * Only passed back through onDismissed, so the host can tell which mode opened the sheet;
     * nothing else here reads it.
     */
    private boolean isRecordModule;
    /**
     * Source and target of every tuning value. When it is null, onViewCreated dismisses at once
     * and each callback returns early.
     */
    private MoodRecordAudioConsole mAudioConsole;
    /**
     * Read for the current headset route when loopback is toggled, and subscribed to for route
     * changes.
     */
    private HeadsetStatusBroadcastReceiver mHeadsetStatusBroadcastReceiver;
    /**
     * Each use copies the listener to a local and skips the call on null, so a missing listener
     * silently drops events.
     */
    private MusicInstrumentAccompaniedReverberationDialogDialogListener mListener;
    /**
     * Callbacks to the host. provideReverberationCustomStrength supplies the saved strength for a
     * type, onReverberationStrength reports every drag step (ended=false) and the release or a
     * reset (ended=true), and onDismissed receives the isRecordModule flag given to make().
     */
    public interface MusicInstrumentAccompaniedReverberationDialogDialogListener{
        int provideReverberationCustomStrength(MoodRecordReverberationType reverberation);
        void onReverberationStrength(int engineId, int strength, boolean ended);
        void onDismissed(boolean isRecordModule);
        /**
         * Called when a VIP-only reverberation is picked without VIP or tune access; the sheet
         * dismisses right after.
         */
        void openVipPanel();
    }

    /**
     * Callbacks read the field at each event, so a replacement takes effect on the next event.
     */
    public void setListener(MusicInstrumentAccompaniedReverberationDialogDialogListener listener){
        this.mListener = listener;
    }

    /**
     * Factory that stores its collaborators in fields rather than in fragment arguments. An
     * instance rebuilt by the framework therefore has a null console and closes itself in
     * onViewCreated.
     */
    public static MusicInstrumentAccompaniedReverberationDialog make(FragmentActivity activity, boolean isRecordModule,
                                                                     MoodRecordAudioConsole audioConsole,HeadsetStatusBroadcastReceiver receiver,
                                                                     MusicInstrumentAccompaniedReverberationDialogDialogListener listener){
        MusicInstrumentAccompaniedReverberationDialog dialog = new MusicInstrumentAccompaniedReverberationDialog();
        dialog.setDependentActivity(activity);
        dialog.isRecordModule = isRecordModule;
        dialog.mAudioConsole = audioConsole;
        dialog.mListener = listener;
        dialog.mHeadsetStatusBroadcastReceiver = receiver;
        return dialog;
    }

    @Override
    protected String provideTag() {
        return "MusicInstrumentAccompaniedReverberationDialog";
    }

    @Override
    protected int provideDialogFragmentStyle() {
        // No frame, so the inflated layout and the theme below draw the whole sheet.
        return DialogFragment.STYLE_NO_FRAME;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnimAndClipBoard;
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);
        // Back, an outside touch and the close icon all end in dismiss, which runs onDismiss
        // below.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public Dialog onCreateDialog(Context context, Bundle savedInstanceState) {
        // A Dialog subclass so that Back can first leave the strength panel instead of closing the
        // sheet.
        return new Dialog(context, getTheme()) {
            @Override
            public void onBackPressed() {
                restorePageOrDismiss();
            }
        };
    }

    /**
     * The window exists only after the dialog is created. Here it is set to full width and wrapped
     * height, on the bottom edge, with no margins.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if(dialog != null){
            Window window = dialog.getWindow();
            if(window != null){
                WindowManager.LayoutParams params = window.getAttributes();
                if(params != null){
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.BOTTOM;
                    params.horizontalMargin = 0;
                    params.verticalMargin = 0;
                    window.setAttributes(params);
                }
            }
        }
    }

    @Override
    public int providePriority() {
        return 200;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Logs one analytics event on every dismissal, whichever path closed the sheet.
        BehaviorManager.ins().singleEvent("feedSetTuning");
        MusicInstrumentAccompaniedReverberationDialogDialogListener listener = this.mListener;
        if(listener != null){
            listener.onDismissed(isRecordModule);
        }
    }

    /**
     * View references are filled once by onInflateView. The tune area and the custom-strength area
     * overlap, and only the scroll offsets of their content decide which one is visible.
     */
    private View parentView;
    private ConstraintLayout musicInstrumentAccompaniedDialog_cl_tuneArea;
    private ConstraintLayout musicInstrumentAccompaniedDialog_cl_customStrengthArea;
    private ImageView musicInstrumentAccompaniedDialog_iv_close;

    private RecyclerView musicInstrumentAccompaniedDialog_rv_reverberations;
    private MoodReverberationAdapter mReverberationsAdapter;

    private ConstraintLayout musicInstrumentAccompaniedDialog_cl_loopbackArea;
    /**
     * The headset listener reads this holder through the field and does nothing while it is null.
     */
    private TuneLoopbackAreaHolder mLoopbackAreaHolder;
    /**
     * Kept so onViewDestroyed can unsubscribe.
     */
    private Subscription mHeadsetStatusSubscription;

    private ConstraintLayout musicInstrumentAccompaniedDialog_cl_pitchArea;
    private TunePitchAreaHolder mPitchAreaHolder;

    /**
     * The voice bar is enabled only while a wired headset is in use; the music bar is always
     * enabled.
     */
    private TuneVolumeSeekBar musicInstrumentAccompaniedDialog_tvs_voiceVolume;
    private TuneVolumeSeekBar musicInstrumentAccompaniedDialog_tvs_musicInstrumentVolume;
    /**
     * One floating bubble is shared by both volume bars and is moved over whichever bar is being
     * dragged.
     */
    private LinearLayout musicInstrumentAccompaniedDialog_ll_volumeIndicator;
    private TextView musicInstrumentAccompaniedDialog_tv_volumeIndicatorVolume;

    private TextView musicInstrumentAccompaniedDialog_tv_customStrengthTitle;
    private ImageView musicInstrumentAccompaniedDialog_iv_customStrengthReset;
    private TextView musicInstrumentAccompaniedDialog_tv_customStrengthReset;
    private ImageView musicInstrumentAccompaniedDialog_iv_customStrengthAreaClose;
    /**
     * Its seek listener is installed for each reverberation type by changePageState, not in
     * initCustomStrengthArea.
     */
    private TuneVolumeSeekBar musicInstrumentAccompaniedDialog_tvs_customStrengthVolume;
    private LinearLayout musicInstrumentAccompaniedDialog_ll_customStrengthVolumeIndicator;
    private TextView musicInstrumentAccompaniedDialog_tv_customStrengthVolumeIndicatorVolume;

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup parent) {
        parentView = inflater.inflate(R.layout.dialog_music_instrument_accompanied_reverberation, parent, false);
        musicInstrumentAccompaniedDialog_cl_tuneArea = parentView.findViewById(R.id.musicInstrumentAccompaniedDialog_cl_tuneArea);
        musicInstrumentAccompaniedDialog_cl_customStrengthArea = parentView.findViewById(R.id.musicInstrumentAccompaniedDialog_cl_customStrengthArea);
        musicInstrumentAccompaniedDialog_iv_close = parentView.findViewById(R.id.musicInstrumentAccompaniedDialog_iv_close);
        musicInstrumentAccompaniedDialog_rv_reverberations = parentView.findViewById(R.id.musicInstrumentAccompaniedDialog_rv_reverberations);
        // Horizontal, non-reversed list, so reverberation types scroll sideways.
        musicInstrumentAccompaniedDialog_rv_reverberations.setLayoutManager(new FixScrollToCenterLinearLayoutManager(musicInstrumentAccompaniedDialog_rv_reverberations.getContext()
                , RecyclerView.HORIZONTAL, false));
        musicInstrumentAccompaniedDialog_cl_loopbackArea = parentView.findViewById(R.id.musicInstrumentAccompaniedDialog_cl_loopbackArea);
        musicInstrumentAccompaniedDialog_cl_pitchArea = parentView.findViewById(R.id.musicInstrumentAccompaniedDialog_cl_pitchArea);
        musicInstrumentAccompaniedDialog_tvs_voiceVolume = parentView.findViewById(R.id.musicInstrumentAccompaniedDialog_tvs_voiceVolume);
        musicInstrumentAccompaniedDialog_tvs_musicInstrumentVolume = parentView.findViewById(R.id.musicInstrumentAccompaniedDialog_tvs_musicInstrumentVolume);
        musicInstrumentAccompaniedDialog_ll_volumeIndicator = parentView.findViewById(R.id.musicInstrumentAccompaniedDialog_ll_volumeIndicator);
        musicInstrumentAccompaniedDialog_tv_volumeIndicatorVolume = parentView.findViewById(R.id.musicInstrumentAccompaniedDialog_tv_volumeIndicatorVolume);
        musicInstrumentAccompaniedDialog_tv_customStrengthTitle = parentView.findViewById(R.id.musicInstrumentAccompaniedDialog_tv_customStrengthTitle);
        musicInstrumentAccompaniedDialog_iv_customStrengthReset = parentView.findViewById(R.id.musicInstrumentAccompaniedDialog_iv_customStrengthReset);
        musicInstrumentAccompaniedDialog_tv_customStrengthReset = parentView.findViewById(R.id.musicInstrumentAccompaniedDialog_tv_customStrengthReset);
        musicInstrumentAccompaniedDialog_iv_customStrengthAreaClose = parentView.findViewById(R.id.musicInstrumentAccompaniedDialog_iv_customStrengthAreaClose);
        musicInstrumentAccompaniedDialog_tvs_customStrengthVolume = parentView.findViewById(R.id.musicInstrumentAccompaniedDialog_tvs_customStrengthVolume);
        musicInstrumentAccompaniedDialog_ll_customStrengthVolumeIndicator = parentView.findViewById(R.id.musicInstrumentAccompaniedDialog_ll_customStrengthVolumeIndicator);
        musicInstrumentAccompaniedDialog_tv_customStrengthVolumeIndicatorVolume = parentView.findViewById(R.id.musicInstrumentAccompaniedDialog_tv_customStrengthVolumeIndicatorVolume);
        return parentView;
    }

    @Override
    protected void onViewCreated() {
        // The fields are copied to locals. Without a console nothing can be shown, so the sheet
        // closes before any listener is attached.
        MoodRecordAudioConsole audioConsole = mAudioConsole;
        HeadsetStatusBroadcastReceiver receiver = mHeadsetStatusBroadcastReceiver;
        if(audioConsole == null){
            dismiss();
            return;
        }
        musicInstrumentAccompaniedDialog_iv_close.setOnClickListener(mClickListener);
        // Heights are 0 until layout, so the scroll offsets and the animator are set up in the
        // first global layout pass. The listener removes itself at once, so this runs only one
        // time.
        musicInstrumentAccompaniedDialog_cl_tuneArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                musicInstrumentAccompaniedDialog_cl_tuneArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Normal state: the tune content is at rest and the strength content is pushed
                // down by its own height, out of view. Otherwise the tune content is pushed up by
                // its height and the strength content rests.
                if(mPageState == PAGE_STATE_NORMAL){
                    musicInstrumentAccompaniedDialog_cl_tuneArea.setScrollY(0);
                    musicInstrumentAccompaniedDialog_cl_customStrengthArea.setScrollY(-musicInstrumentAccompaniedDialog_cl_customStrengthArea.getHeight());
                }else {
                    musicInstrumentAccompaniedDialog_cl_tuneArea.setScrollY(musicInstrumentAccompaniedDialog_cl_tuneArea.getHeight());
                    musicInstrumentAccompaniedDialog_cl_customStrengthArea.setScrollY(0);
                }
                // Fraction 0 shows the tune panel and 1 shows the strength panel; start() plays 0
                // to 1 and reverse() plays 1 to 0. Example with both heights 300 at fraction 0.5:
                // strength scrollY = -150 and tune scrollY = 150, so each panel is halfway.
                ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                animator.setDuration(250);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = animation.getAnimatedFraction();
                        // Heights are read again on every frame, so a panel that resizes between
                        // slides still slides by its current height.
                        musicInstrumentAccompaniedDialog_cl_customStrengthArea.setScrollY((int) (-musicInstrumentAccompaniedDialog_cl_customStrengthArea.getHeight() * (1.0f -fraction)));
                        musicInstrumentAccompaniedDialog_cl_tuneArea.setScrollY((int) (musicInstrumentAccompaniedDialog_cl_tuneArea.getHeight() * fraction));
                    }
                });
                // Stored but not started. Until this runs, changePageState does nothing and
                // isAnimating reports false.
                mPageStateAnimator = animator;
            }
        });
        // Each init reads the console's current values once; after that, only the controls' own
        // listeners change the console.
        initReverberationsArea(audioConsole);
        initLoopbackArea(audioConsole, receiver);
        initPitchArea(audioConsole);
        initVolumesArea(audioConsole);
        initCustomStrengthArea(audioConsole);
    }

    @Override
    protected void onViewDestroyed() {
        // The field is cleared before unsubscribing, so a second call finds null and does nothing.
        Subscription headsetStatusSubscription = mHeadsetStatusSubscription;
        mHeadsetStatusSubscription = null;
        if(headsetStatusSubscription != null){
            headsetStatusSubscription.unsubscribe();
        }
    }

    /**
     * True only while a panel slide is playing; the click listener uses it to ignore taps
     * mid-slide.
     */
    private boolean isAnimating(){
        return mPageStateAnimator != null && mPageStateAnimator.isRunning();
    }

    /**
     * Back-key path. From the strength panel it slides back to the tune panel and detaches the
     * strength bar listener; only from the tune panel does it dismiss.
     */
    private void restorePageOrDismiss(){
        if(mPageState != PAGE_STATE_NORMAL){
            changePageState(PAGE_STATE_NORMAL, null);
            return;
        }
        dismiss();
    }

    private void initReverberationsArea(MoodRecordAudioConsole audioConsole){
        MoodRecordReverberationType[] types = audioConsole.tune().supportReverberations();
        // The adapter starts with the type whose engineId equals the console's current
        // reverberation, or with null if none matches.
        MoodReverberationAdapter adapter = new MoodReverberationAdapter(types, findReverberation(types, audioConsole.tune().getReverberation()));
        mReverberationsAdapter = adapter;
        adapter.setMoodTuneConfirmListener(new MoodReverberationAdapter.MoodReverberationAdapterListener() {
            @Override
            public void onReverberationClicked(MoodReverberationAdapter adapter, MoodRecordReverberationType type) {
                // Reads the fields again, so a cleared console or listener stops the click.
                MoodRecordAudioConsole console = mAudioConsole;
                MusicInstrumentAccompaniedReverberationDialogDialogListener listener = mListener;
                if(console != null && listener != null){
                    // A VIP-only type needs VIP or an enabled tune module. Otherwise the host
                    // opens the VIP panel, the sheet closes, and the console keeps its old
                    // reverberation.
                    if(type.isVipType && !BaseUserConfig.ins().isVipAvailable() && !TuneParametersModule.hasTuneEnable()){
                        listener.openVipPanel();
                        dismiss();
                        return;
                    }

                    // The console is switched first, then the adapter selection. The returned
                    // position is checked against the item count, and only a valid index is
                    // scrolled to.
                    console.tune().setReverberation(type.engineId);
                    int position = adapter.updateSelectingReverberation(type);
                    if(position >= 0 && position < adapter.getItemCount()){
                        musicInstrumentAccompaniedDialog_rv_reverberations.smoothScrollToPosition(position);
                    }
                    // Only strength-capable types open the strength panel; other types just change
                    // the selection.
                    if(type.supportStrength){
                        // The saved strength is applied to the console before the bar is filled,
                        // so the sound already matches the bar's starting value.
                        int strengthValue = listener.provideReverberationCustomStrength(type);
                        console.tune().setReverberationStrength(type.engineId, strengthValue);
                        musicInstrumentAccompaniedDialog_tv_customStrengthTitle.setText(type.nameStringRes);
                        musicInstrumentAccompaniedDialog_tvs_customStrengthVolume.setVolumeTypeText(R.string.reverberation);
                        // The bar gets this type's current, default and maximum strength; the
                        // reset button later restores the default.
                        musicInstrumentAccompaniedDialog_tvs_customStrengthVolume.updateVolumes(strengthValue
                                , type.defaultStrengthValue, type.maxStrengthValue);
                        // Each drag step goes to the console and to the host with ended=false, and
                        // the release sends the final value with ended=true. The listener captures
                        // this type, so it stays bound to the type that opened the panel.
                        changePageState(PAGE_STATE_REVERBERATION_STRENGTH, new TuneVolumeSeekBar.OnSeekListener() {
                            @Override
                            public void onSeekStart() {

                            }

                            @Override
                            public void onSeeking(int volume) {
                                console.tune().setReverberationStrength(type.engineId, volume);
                                listener.onReverberationStrength(type.engineId, volume, false);
                            }

                            @Override
                            public void onSeekEnd(int volume) {
                                console.tune().setReverberationStrength(type.engineId, volume);
                                listener.onReverberationStrength(type.engineId, volume, true);
                            }
                        });
                    }
                }
            }

            @Override
            public boolean onReverberationLongClicked() {
                // The long press is handed to TuneConfirmDialog, and its boolean result is passed
                // back to the adapter.
                return TuneConfirmDialog.open(getActivity(), 2);
            }
        });
        musicInstrumentAccompaniedDialog_rv_reverberations.setAdapter(adapter);
        // Jumps to the initial selection without animation.
        musicInstrumentAccompaniedDialog_rv_reverberations.scrollToPosition(adapter.getSelectingPosition());
    }

    private void initLoopbackArea(MoodRecordAudioConsole audioConsole, HeadsetStatusBroadcastReceiver receiver){
        // The toggle needs the console, the receiver and device support for loopback. If loopback
        // is on, it turns off. If it is off, it turns on only with a wired headset in use;
        // otherwise a toast says why: a Bluetooth headset is connected or in use, or there is no
        // headset.
        mLoopbackAreaHolder = new TuneLoopbackAreaHolder(musicInstrumentAccompaniedDialog_cl_loopbackArea, new TuneLoopbackAreaHolderListener() {
            @Override
            public void onToggleLoopbackClicked(TuneLoopbackAreaHolder holder) {
                MoodRecordAudioConsole audioConsole = mAudioConsole;
                HeadsetStatusBroadcastReceiver receiver = mHeadsetStatusBroadcastReceiver;
                if(audioConsole == null || receiver == null){
                    return;
                }
                if(!audioConsole.headset().isSupportLoopback()){
                    ToastUtils.showText(R.string.tune_device_not_support_loopback);
                    return;
                }

                boolean wiredHeadSetUsing = receiver.isSurelyWiredHeadsetUsing();
                boolean bluetoothHeadsetConnected = receiver.isBluetoothHeadsetConnected();
                boolean bluetoothHeadsetUsing = receiver.isBluetoothHeadsetUsing();
                if(audioConsole.headset().isLoopbackOn()){
                    audioConsole.headset().switchLoopback(false, true);
                    // Support was checked above, so the first flag is true; the wired flag is the
                    // receiver's current reading.
                    holder.updateLoopbackStatus(true, wiredHeadSetUsing, false);
                    return;
                }
                if(wiredHeadSetUsing){
                    audioConsole.headset().switchLoopback(true, true);
                    holder.updateLoopbackStatus(true, true, true);
                    return;
                }
                if(bluetoothHeadsetUsing || bluetoothHeadsetConnected){
                    ToastUtils.showText(R.string.room_bluetooth_headset_can_not_loopback);
                    return;
                }
                ToastUtils.showText(R.string.room_loopback_need_headset_hint);
            }
        });
        // Every route change rebuilds the loopback row from the console's state and the event's
        // flags.
        mHeadsetStatusSubscription = receiver.subscribeHeadsetStatusChanged(new HeadsetStatusBroadcastReceiver.HeadsetStatusListener() {
            @Override
            public void onHeadsetConnectStatusChanged(boolean wiredHeadSetPlug, boolean wiredHeadsetUsing
                    , boolean bluetoothHeadSetConnected, boolean bluetoothHeadsetUsing, boolean speakerUsing
                    , boolean usbHeadsetPlug, boolean usbHeadsetUsing, boolean micAccess, boolean bluetoothHeadsetOnlyUsing) {
                MoodRecordAudioConsole audioConsole = mAudioConsole;
                TuneLoopbackAreaHolder holder = mLoopbackAreaHolder;
                if(audioConsole == null || holder == null){
                    return;
                }
                boolean supportLoopback = audioConsole.headset().isSupportLoopback();
                // Wired counts only when audio is not going to Bluetooth alone. For example,
                // wiredHeadsetUsing=true with bluetoothHeadsetOnlyUsing=true gives false.
                boolean isSurelyWiredHeadsetUsing = wiredHeadsetUsing && !bluetoothHeadsetOnlyUsing;
                boolean isLoopbackOn = audioConsole.headset().isLoopbackOn();
                holder.updateLoopbackStatus(supportLoopback, isSurelyWiredHeadsetUsing, isLoopbackOn);
                // The voice bar follows the raw wired flag, not the combined one above.
                musicInstrumentAccompaniedDialog_tvs_voiceVolume.setEnabled(wiredHeadsetUsing);
            }
        }, true);
    }


    private void initPitchArea(MoodRecordAudioConsole audioConsole){
        mPitchAreaHolder = new TunePitchAreaHolder(musicInstrumentAccompaniedDialog_cl_pitchArea, new TunePitchAreaHolderListener() {
            @Override
            public void onPitchDownClicked(TunePitchAreaHolder holder) {
                changePitch(-1, holder);
            }

            @Override
            public void onPitchUpClicked(TunePitchAreaHolder holder) {
                changePitch(1, holder);
            }

            // Both pitch buttons step by one and share these checks.
            private void changePitch(int valueChanged, TunePitchAreaHolder holder){
                MoodRecordAudioConsole audioConsole = mAudioConsole;
                if(audioConsole == null){
                    return;
                }
                else if(audioConsole.originalSing().getOriginalStatus() != 0){
                    ToastUtils.showText(R.string.original_unusable);
                    return;
                }
                // The bounds are the console's minimum and maximum shifted down by 6, and the
                // level is compared on that shifted scale. Example: min 0 and max 12 give the
                // range -6..6; at level 6 another up step gives 7, which is out of range and
                // silently ignored.
                int nowPitch = audioConsole.tune().providePitchLevel() + valueChanged;
                int minPitch = audioConsole.tune().providePitchMinLevel() - 6;
                int maxPitch = audioConsole.tune().providePitchMaxLevel() - 6;
                if(nowPitch < minPitch || nowPitch > maxPitch){
                    return;
                }
                audioConsole.tune().setPitchLevel( nowPitch);
                holder.updatePitchStatus(nowPitch, minPitch, maxPitch);
            }
        });
        // The initial display uses the same shifted bounds as changePitch.
        mPitchAreaHolder.updatePitchStatus(audioConsole.tune().providePitchLevel()
                , audioConsole.tune().providePitchMinLevel() - 6, audioConsole.tune().providePitchMaxLevel() - 6);
        mPitchAreaHolder.setEnable(true);
    }

    private void initVolumesArea(MoodRecordAudioConsole audioConsole){

        // The bubble's x is the bar's left edge plus the thumb centre inside the bar, and its y is
        // the bar's top. This lets it follow the thumb of either bar, and it hides when the touch
        // ends.
        TuneVolumeSeekBar.TouchingLocationListener listener = new TuneVolumeSeekBar.TouchingLocationListener() {
            @Override
            public void onTouching(TuneVolumeSeekBar bar, int indicatorCenterX, int volume) {
                musicInstrumentAccompaniedDialog_ll_volumeIndicator.setTranslationX(bar.getLeft() + indicatorCenterX);
                musicInstrumentAccompaniedDialog_ll_volumeIndicator.setTranslationY(bar.getTop());
                musicInstrumentAccompaniedDialog_ll_volumeIndicator.setVisibility(View.VISIBLE);
                musicInstrumentAccompaniedDialog_tv_volumeIndicatorVolume.setText(String.valueOf(volume));
            }

            @Override
            public void onTouchingFinished() {
                musicInstrumentAccompaniedDialog_ll_volumeIndicator.setVisibility(View.GONE);
            }
        };

        MoodRecordAudioConsole.TuneModule tune = audioConsole.tune();

        musicInstrumentAccompaniedDialog_tvs_musicInstrumentVolume.updateVolumes(tune.getMusicVolume(), tune.musicDefaultVolume(), tune.musicMaxVolume());
        musicInstrumentAccompaniedDialog_tvs_musicInstrumentVolume.setEnabled(true);
        musicInstrumentAccompaniedDialog_tvs_musicInstrumentVolume.setTouchingLocationListener(listener);
        // Both drag steps and the release write the volume, so the console follows the thumb
        // continuously.
        musicInstrumentAccompaniedDialog_tvs_musicInstrumentVolume.setSeekListener(new TuneVolumeSeekBar.OnSimpleSeekListener(){
            @Override
            public void onSeeking(int progress){
                MoodRecordAudioConsole console = mAudioConsole;
                if(console != null){
                    console.tune().setMusicVolume(progress);
                }
            }
            @Override
            public void onSeekEnd(int progress){
                MoodRecordAudioConsole console = mAudioConsole;
                if(console != null){
                    console.tune().setMusicVolume(progress);
                }
            }
        });

        // The voice bar's enabled state is left to the headset listener.
        musicInstrumentAccompaniedDialog_tvs_voiceVolume.updateVolumes(tune.getVoiceVolume(), tune.voiceDefaultVolume(), tune.voiceMaxVolume());
        musicInstrumentAccompaniedDialog_tvs_voiceVolume.setTouchingLocationListener(listener);
        musicInstrumentAccompaniedDialog_tvs_voiceVolume.setSeekListener(new TuneVolumeSeekBar.OnSimpleSeekListener(){
            @Override
            public void onSeeking(int progress){
                MoodRecordAudioConsole console = mAudioConsole;
                if(console != null){
                    console.tune().setVoiceVolume(progress);
                }
            }
            @Override
            public void onSeekEnd(int progress){
                MoodRecordAudioConsole console = mAudioConsole;
                if(console != null){
                    console.tune().setVoiceVolume(progress);
                }
            }
        });
    }

    private void initCustomStrengthArea(MoodRecordAudioConsole audioConsole){
        // Same bubble placement as in the volume area, but using the strength area's own
        // indicator.
        TuneVolumeSeekBar.TouchingLocationListener listener = new TuneVolumeSeekBar.TouchingLocationListener() {
            @Override
            public void onTouching(TuneVolumeSeekBar bar, int indicatorCenterX, int volume) {
                musicInstrumentAccompaniedDialog_ll_customStrengthVolumeIndicator.setTranslationX(bar.getLeft() + indicatorCenterX);
                musicInstrumentAccompaniedDialog_ll_customStrengthVolumeIndicator.setTranslationY(bar.getTop());
                musicInstrumentAccompaniedDialog_ll_customStrengthVolumeIndicator.setVisibility(View.VISIBLE);
                musicInstrumentAccompaniedDialog_tv_customStrengthVolumeIndicatorVolume.setText(String.valueOf(volume));
            }

            @Override
            public void onTouchingFinished() {
                musicInstrumentAccompaniedDialog_ll_customStrengthVolumeIndicator.setVisibility(View.GONE);
            }
        };
        // The reset icon and its label both lead to the reset branch of mClickListener.
        musicInstrumentAccompaniedDialog_iv_customStrengthReset.setOnClickListener(mClickListener);
        musicInstrumentAccompaniedDialog_tv_customStrengthReset.setOnClickListener(mClickListener);
        musicInstrumentAccompaniedDialog_iv_customStrengthAreaClose.setOnClickListener(mClickListener);
        musicInstrumentAccompaniedDialog_tvs_customStrengthVolume.setTouchingLocationListener(listener);
    }

    /**
     * Linear scan with no break, so if engineIds repeat, the last match wins. A null or empty
     * array, null entries, or no match all give null.
     */
    private MoodRecordReverberationType findReverberation( MoodRecordReverberationType[] types, int reverberationId){
        MoodRecordReverberationType defaultReverberation = null;
        if(types != null && types.length > 0){
            for(int i = 0 ; i < types.length; i ++){
                MoodRecordReverberationType temp = types[i];
                if(temp != null && temp.engineId == reverberationId){
                    defaultReverberation = temp;
                }
            }
        }
        return defaultReverberation;
    }

    /**
     * Two panel states: 0 shows the tune panel and 1 the strength panel. mPageState holds the
     * target of the latest slide, not whether that slide has finished.
     */
    private final int PAGE_STATE_NORMAL = 0;
    private final int PAGE_STATE_REVERBERATION_STRENGTH = 1;
    private int mPageState = PAGE_STATE_NORMAL;
    /**
     * Created in the first layout pass and reused for every slide in both directions.
     */
    private ValueAnimator mPageStateAnimator;
    /**
     * Does nothing before the first layout (no animator yet) or when already in the requested
     * state. A running slide is cancelled, then reverse() or start() plays the full path in the new
     * direction. The strength bar's listener is swapped each time, and null detaches it when going
     * back to normal.
     */
    private void changePageState(int pageState, TuneVolumeSeekBar.OnSeekListener listener){
        ValueAnimator animator = mPageStateAnimator;
        if(animator == null || mPageState == pageState){
            return;
        }
        // The new state is recorded before the slide, so a repeated request for the same state is
        // ignored even mid-animation.
        mPageState = pageState;
        if(animator.isRunning()){
            animator.cancel();
        }
        musicInstrumentAccompaniedDialog_tvs_customStrengthVolume.setSeekListener(listener);
        if(pageState == PAGE_STATE_NORMAL){
            animator.reverse();
            return;
        }
        animator.start();
    }


    /**
     * Every click is dropped while a slide is running, so the panels cannot be switched or reset
     * mid-animation.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if(v == null || isAnimating()){
                return;
            }
            int id = v.getId();
            if(id == R.id.musicInstrumentAccompaniedDialog_iv_close){
                dismiss();
                return;
            }
            if(id == R.id.musicInstrumentAccompaniedDialog_iv_customStrengthAreaClose){
                changePageState(PAGE_STATE_NORMAL, null);
                return;
            }
            // Reset restores the default strength of whatever reverberation the console currently
            // has, and tells the host through onReverberationStrength as an ended change.
            if(id == R.id.musicInstrumentAccompaniedDialog_iv_customStrengthReset || id == R.id.musicInstrumentAccompaniedDialog_tv_customStrengthReset){
                MoodRecordAudioConsole console = mAudioConsole;
                if(console == null){
                    return;
                }
                // Looks up the type by the console's current id. If that id is not in the
                // supported list, reset does nothing.
                MoodRecordReverberationType reverberation = findReverberation(console.tune().supportReverberations(), console.tune().getReverberation());
                if(reverberation != null){
                    int value = reverberation.defaultStrengthValue;
                    console.tune().setReverberationStrength(reverberation.engineId, value);
                    // The bar is moved directly. The console and the host are updated by the
                    // surrounding lines, not through the bar's seek listener.
                    musicInstrumentAccompaniedDialog_tvs_customStrengthVolume.setProgress(value);
                    MusicInstrumentAccompaniedReverberationDialogDialogListener listener = mListener;
                    if(listener != null){
                        listener.onReverberationStrength(reverberation.engineId, value, true);
                    }
                }
                return;
            }
        }
    };
}
