/*
 * Shows a host's tuning panel: reverberation and effect pickers in horizontal lists, a loopback
 * toggle, accompaniment and voice volume sliders, and a second strength page that slides over the
 * normal page. A TuneParametersModule must be set before the view is created; without it
 * onViewCreated asks the listener to close and does no setup. onViewCreated measures the panel's
 * natural height, reports it to the listener and pins the area to it. Once the area is laid out at
 * that height, it builds the single animator that slides between pages. Picking a strength-capable
 * type writes to the module's tune, fills the shared strength seek bar and slides the strength
 * page in; back, the close icon or the close button slide it out again.
 */
package com.pelnoren.chunk.controller.fragment.room.compere;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TuneVolumeSeekBar;
import com.pelnoren.chunk.app.widget.recycler.FixScrollToCenterLinearLayoutManager;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController;
import com.pelnoren.chunk.controller.adapter.room.effect.RoomSingTuneEffectsAdapter;
import com.pelnoren.chunk.controller.adapter.room.effect.RoomSingTuneReverberationsAdapter;
import com.pelnoren.chunk.controller.dialog.room.tune.TuneLoopbackAreaHolder;
import com.pelnoren.chunk.controller.dialog.room.tune.TuneVipEffectListener;
import com.pelnoren.chunk.controller.manage.stream.StreamManager;
import com.pelnoren.chunk.model.room.audio.RoomEffectType;
import com.pelnoren.chunk.model.room.audio.RoomReverberationType;
import com.pelnoren.party.R;

/**
 * 主播界面 -- 调音弹窗
 */
public class RoomCompereVoiceControlFragment extends BaseFragment {

    /**
     * Told when a VIP reverberation or effect is picked but cannot be used; when null, such taps
     * do nothing at all.
     */
    @Nullable
    private TuneVipEffectListener mVipEffectListener;
    /**
     * Receives the measured wrap-content height and close requests; close() does nothing while
     * this is null.
     */
    @Nullable
    private RoomCompereVoiceControlListener mListener;

    /**
     * Stays null until the area has been laid out at its measured height. Until then
     * changePageState returns at once, so no strength page can open.
     */
    @Nullable
    private ValueAnimator mPageStateAnimator;
    /**
     * Page states. Both strength pages share one seek bar, and the reset buttons read mPageState
     * to decide which strength to reset.
     */
    private final int PAGE_STATE_NORMAL = 0;
    private final int PAGE_STATE_REVERBERATION_STRENGTH = 1;
    private final int PAGE_STATE_EFFECT_STRENGTH = 2;
    /**
     * Current page state; starts at PAGE_STATE_NORMAL (0) and changes only in changePageState.
     */
    private int mPageState;

    /**
     * Kept across view recreation so onCreateView can hand back the same inflated tree.
     */
    @Nullable
    private View mRootView;
    private FrameLayout compereDialog_fl_area;
    private ConstraintLayout compereDialog_cl_normalArea;
    private TextView compereDialog_tv_reverberation;
    private TextView compereDialog_tv_effect;
    private View compereDialog_v_effectTypeIndicator;
    private ImageView compereDialog_iv_close;
    private RecyclerView compereDialog_rv_effects;
    private RecyclerView compereDialog_rv_reverberations;
    private ConstraintLayout compereDialog_cl_loopbackArea;
    private TuneVolumeSeekBar compereDialog_tvs_voiceVolume;
    private TuneVolumeSeekBar compereDialog_tvs_accompanyVolume;
    private LinearLayout compereDialog_ll_volumeIndicator;
    private TextView compereDialog_tv_volumeIndicatorVolume;
    private TuneLoopbackAreaHolder mLoopbackAreaHolder;
    private ConstraintLayout compereDialog_cl_customStrengthArea;
    private TextView compereDialog_tv_customStrengthTitle;
    private ImageView compereDialog_iv_customStrengthReset;
    private ImageView compereDialog_iv_customStrengthAreaClose;
    private TextView compereDialog_tv_customStrengthReset;
    private TuneVolumeSeekBar compereDialog_tvs_customStrengthVolume;
    private LinearLayout compereDialog_ll_customStrengthVolumeIndicator;
    private TextView compereDialog_tv_customStrengthVolumeIndicatorVolume;

    /**
     * Source and sink of every tuning value shown here; must be set before onViewCreated runs.
     */
    @Nullable
    private TuneParametersModule mTuneParametersModule;
    @Nullable
    private RoomSingTuneReverberationsAdapter mReverberationsAdapter;
    @Nullable
    private RoomSingTuneEffectsAdapter mEffectsAdapter;

    /**
     * Headset status subscription made in initLoopbackArea and ended in onDestroyView.
     */
    @Nullable
    private Subscription mHeadsetStatusSubscription;

    public RoomCompereVoiceControlFragment() {
    }

    /**
     * Setters return this so they can be chained while building the fragment.
     */
    public RoomCompereVoiceControlFragment setVipEffectListener(@Nullable TuneVipEffectListener listener) {
        mVipEffectListener = listener;
        return this;
    }

    public RoomCompereVoiceControlFragment setListener(@Nullable RoomCompereVoiceControlListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Must be called before the view is created, otherwise onViewCreated closes the fragment.
     */
    public RoomCompereVoiceControlFragment setTuneParametersCache(TuneParametersModule tuneParametersCache) {
        mTuneParametersModule = tuneParametersCache;
        return this;
    }

    /**
     * Returns true when it consumed back by sliding from a strength page to the normal page, and
     * false on the normal page so the caller handles back itself.
     */
    public boolean processBackPressed() {
        if (mPageState != PAGE_STATE_NORMAL) {
            changePageState(PAGE_STATE_NORMAL, null);
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only on the first call. Later calls detach the kept view from its old parent,
        // because a view that still has a parent cannot be added to a new one.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.dialog_room_compere_tone_layout, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    /**
     * The field is cleared before unsubscribing, so it never holds a subscription that has already
     * ended.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Subscription temp = mHeadsetStatusSubscription;
        mHeadsetStatusSubscription = null;
        if (temp != null) {
            temp.unsubscribe();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        compereDialog_fl_area = (FrameLayout) view.findViewById(R.id.compereDialog_fl_area);
        compereDialog_cl_normalArea = (ConstraintLayout) view.findViewById(R.id.compereDialog_cl_normalArea);
        compereDialog_cl_customStrengthArea = (ConstraintLayout) view.findViewById(R.id.compereDialog_cl_customStrengthArea);

        compereDialog_tv_reverberation = (TextView) view.findViewById(R.id.compereDialog_tv_reverberation);
        compereDialog_v_effectTypeIndicator = view.findViewById(R.id.compereDialog_v_effectTypeIndicator);
        compereDialog_tv_effect = (TextView) view.findViewById(R.id.compereDialog_tv_effect);
        compereDialog_v_effectTypeIndicator = view.findViewById(R.id.compereDialog_v_effectTypeIndicator);
        compereDialog_iv_close = (ImageView) view.findViewById(R.id.compereDialog_iv_close);
        compereDialog_rv_effects = (RecyclerView) view.findViewById(R.id.compereDialog_rv_effects);
        // Both lists scroll horizontally and use the centring layout manager, so
        // smoothScrollToPosition can bring the selected item into view.
        compereDialog_rv_effects.setLayoutManager(new FixScrollToCenterLinearLayoutManager(compereDialog_rv_effects.getContext(), LinearLayoutManager.HORIZONTAL, false));
        compereDialog_rv_reverberations = (RecyclerView) view.findViewById(R.id.compereDialog_rv_reverberations);
        compereDialog_rv_reverberations.setLayoutManager(new FixScrollToCenterLinearLayoutManager(compereDialog_rv_reverberations.getContext(), LinearLayoutManager.HORIZONTAL, false));
        compereDialog_cl_loopbackArea = (ConstraintLayout) view.findViewById(R.id.compereDialog_cl_loopbackArea);
        compereDialog_tvs_voiceVolume = (TuneVolumeSeekBar) view.findViewById(R.id.compereDialog_tvs_voiceVolume);
        compereDialog_tvs_accompanyVolume = (TuneVolumeSeekBar) view.findViewById(R.id.compereDialog_tvs_accompanyVolume);
        compereDialog_ll_volumeIndicator = (LinearLayout) view.findViewById(R.id.compereDialog_ll_volumeIndicator);
        compereDialog_tv_volumeIndicatorVolume = (TextView) view.findViewById(R.id.compereDialog_tv_volumeIndicatorVolume);
        compereDialog_tv_customStrengthTitle = (TextView) view.findViewById(R.id.compereDialog_tv_customStrengthTitle);
        compereDialog_iv_customStrengthAreaClose = (ImageView) view.findViewById(R.id.compereDialog_iv_customStrengthAreaClose);
        compereDialog_iv_customStrengthReset = (ImageView) view.findViewById(R.id.compereDialog_iv_customStrengthReset);
        compereDialog_tv_customStrengthReset = (TextView) view.findViewById(R.id.compereDialog_tv_customStrengthReset);
        compereDialog_tvs_customStrengthVolume = (TuneVolumeSeekBar) view.findViewById(R.id.compereDialog_tvs_customStrengthVolume);
        compereDialog_ll_customStrengthVolumeIndicator = (LinearLayout) view.findViewById(R.id.compereDialog_ll_customStrengthVolumeIndicator);
        compereDialog_tv_customStrengthVolumeIndicatorVolume = (TextView) view.findViewById(R.id.compereDialog_tv_customStrengthVolumeIndicatorVolume);


        // With no module, every listener below stays unattached and the fragment only asks to be
        // closed.
        TuneParametersModule tuneParametersCache = mTuneParametersModule;
        if (tuneParametersCache == null) {
            close();
            return;
        }

        // Measuring with UNSPECIFIED in both directions yields the height the area wants with no
        // constraint from its parent.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        compereDialog_fl_area.measure(measureSpec, measureSpec);
        int measuredHeight = compereDialog_fl_area.getMeasuredHeight();

        // Lets the host size its container to the panel's natural height.
        RoomCompereVoiceControlListener listener = mListener;
        if (listener != null) {
            listener.onMeasuredWrapContentHeight(measuredHeight);
        }

        // Pins the area to the measured height, so sliding pages in and out does not change its
        // height.
        ViewGroup.LayoutParams layoutParams = compereDialog_fl_area.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = measuredHeight;
        }
        // Layout passes where the area is not yet at the measured height are ignored. The listener
        // removes itself on the first match, so the body runs only once.
        compereDialog_fl_area.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (compereDialog_fl_area.getHeight() == measuredHeight) {
                    compereDialog_fl_area.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Positive scrollY moves content up. On the normal page the strength area is
                    // scrolled by minus its height, which pushes it fully below the visible area.
                    // On a strength page the normal area is scrolled up out of view and the
                    // strength area sits at 0.
                    if (mPageState == PAGE_STATE_NORMAL) {
                        compereDialog_cl_normalArea.setScrollY(0);
                        compereDialog_cl_customStrengthArea.setScrollY(-compereDialog_cl_customStrengthArea.getHeight());
                    } else {
                        compereDialog_cl_normalArea.setScrollY(compereDialog_cl_normalArea.getHeight());
                        compereDialog_cl_customStrengthArea.setScrollY(0);
                    }

                    // Fraction 0 shows the normal page and 1 the strength page. With height 400 at
                    // fraction 0.5: strength scrollY = -(0.5)*400 = -200 and normal = 200, so both
                    // pages sit half in view. start() plays normal→strength and reverse() plays it
                    // back.
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
                    valueAnimator.setDuration(250);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                            float value = animation.getAnimatedFraction();
                            compereDialog_cl_customStrengthArea.setScrollY((int) (-(1f - value) * compereDialog_cl_customStrengthArea.getHeight()));
                            compereDialog_cl_normalArea.setScrollY((int) (value * compereDialog_cl_normalArea.getHeight()));
                        }
                    });
                    // Assigned only here, which is what makes changePageState and isAnimating
                    // start working.
                    mPageStateAnimator = valueAnimator;
                }
            }
        });

        compereDialog_iv_close.setOnClickListener(mClickListener);

        // The effects area is set up first; it ends with changeTuneTab(true), so the reverberation
        // tab is showing when the panel opens.
        initEffectsAndReverberationsArea(tuneParametersCache);
        initLoopbackArea(tuneParametersCache);
        initVolumesArea(tuneParametersCache);
        initCustomStrengthArea(tuneParametersCache);
    }

    /**
     * Builds both adapters from the supported types and the tune's current selection. Tapping a
     * type applies it and may open its strength page.
     */
    private void initEffectsAndReverberationsArea(@NonNull TuneParametersModule tuneParametersCache) {
        compereDialog_tv_reverberation.setOnClickListener(mClickListener);
        compereDialog_tv_effect.setOnClickListener(mClickListener);

        // The adapter gets the supported list, the currently applied reverberation and the global
        // tune flag.
        mReverberationsAdapter = new RoomSingTuneReverberationsAdapter(RoomReverberationType.provideSupportedReverberations(), mTuneParametersModule.tune().provideReverberation(), TuneParametersModule.hasTuneEnable(), new RoomSingTuneReverberationsAdapter.Listener() {
            @Override
            public void onEffectClicked(@NonNull RoomReverberationType effect) {
                // Taps are dropped while the pages slide, so page state and the seek listener
                // cannot change mid-animation.
                if (isAnimating()) {
                    return;
                }
                // A type is blocked only when it is VIP, the tune reports VIP effects unusable and
                // hasTuneEnable is false; if any one of these fails, the type is applied.
                if (effect.isVipType && !mTuneParametersModule.tune().isVipEffectUsable() && !TuneParametersModule.hasTuneEnable()) {
                    if (mVipEffectListener != null) {
                        mVipEffectListener.onVipReverberationUnusable(effect);
                    }
                } else {
                    // Applies the type to the tune first, then moves the highlight and scrolls the
                    // list to it.
                    mTuneParametersModule.tune().changeReverberation(effect);
                    mReverberationsAdapter.updateSelecting(effect);
                    compereDialog_rv_reverberations.smoothScrollToPosition(mReverberationsAdapter.provideSelectedPosition());

                    // Only types that support strength open the strength page; other types are
                    // just selected. The seek bar is filled with the tune's current strength and
                    // the type's default and max before the slide starts.
                    if (effect.supportStrength) {
                        int strength = mTuneParametersModule.tune().provideReverberationStrength();
                        compereDialog_tv_customStrengthTitle.setText(effect.nameStringRes);
                        compereDialog_tvs_customStrengthVolume.setVolumeTypeText(R.string.reverberation);
                        compereDialog_tvs_customStrengthVolume.updateVolumes(strength, effect.defaultStrengthValue, effect.maxStrengthValue);
                        // onSeeking and onSeekEnd both write, so the strength is applied live
                        // while dragging and once more on release. The effect is captured, so
                        // values always go to the type chosen when the page opened.
                        changePageState(PAGE_STATE_REVERBERATION_STRENGTH, new TuneVolumeSeekBar.OnSeekListener() {
                            @Override
                            public void onSeekStart() {
                            }

                            @Override
                            public void onSeeking(int value) {
                                mTuneParametersModule.tune().changeReverberationStrength(effect, value);
                            }

                            @Override
                            public void onSeekEnd(int value) {
                                mTuneParametersModule.tune().changeReverberationStrength(effect, value);
                            }
                        });
                    }
                }
            }

            @Override
            public boolean onEffectLongClicked(@NonNull RoomReverberationType effect) {
                return false;
            }
        });
        compereDialog_rv_reverberations.setAdapter(mReverberationsAdapter);
        // Jumps to the current selection without animation, so it is visible when the panel first
        // shows.
        compereDialog_rv_reverberations.scrollToPosition(mReverberationsAdapter.provideSelectedPosition());

        // Mirrors the reverberation adapter but writes effects and reports blocked VIP effects
        // through onVipToneUnusable.
        mEffectsAdapter = new RoomSingTuneEffectsAdapter(RoomEffectType.provideSupportedEffects(), mTuneParametersModule.tune().provideEffect(), TuneParametersModule.hasTuneEnable(), new RoomSingTuneEffectsAdapter.Listener() {
            @Override
            public void onEffectClicked(@NonNull RoomEffectType effect) {
                if (isAnimating()) {
                    return;
                }
                if (effect.isVipType && !mTuneParametersModule.tune().isVipEffectUsable() && !TuneParametersModule.hasTuneEnable()) {
                    if (mVipEffectListener != null) {
                        mVipEffectListener.onVipToneUnusable(effect);
                    }
                } else {
                    mTuneParametersModule.tune().changeEffect(effect);
                    mEffectsAdapter.updateSelecting(effect);
                    compereDialog_rv_effects.smoothScrollToPosition(mEffectsAdapter.provideSelectedPosition());

                    if (effect.supportStrength) {
                        int strength = mTuneParametersModule.tune().provideEffectStrength();
                        // The chorus engine gets its own strength hint label; every other
                        // strength-capable effect shares the generic one.
                        int typeRes = effect.engineId == RoomEffectType.chorusEngineId() ? R.string.sound_effects_chorus_strength_hint : R.string.sound_effects_adjust_strength_hint;
                        compereDialog_tv_customStrengthTitle.setText(effect.nameStringRes);
                        compereDialog_tvs_customStrengthVolume.setVolumeTypeText(typeRes);
                        compereDialog_tvs_customStrengthVolume.updateVolumes(strength, effect.defaultStrengthValue, effect.maxStrengthValue);
                        changePageState(PAGE_STATE_EFFECT_STRENGTH, new TuneVolumeSeekBar.OnSeekListener() {
                            @Override
                            public void onSeekStart() {
                            }

                            @Override
                            public void onSeeking(int value) {
                                mTuneParametersModule.tune().changeEffectStrength(effect, value);
                            }

                            @Override
                            public void onSeekEnd(int value) {
                                mTuneParametersModule.tune().changeEffectStrength(effect, value);
                            }
                        });
                    }
                }
            }

            @Override
            public boolean onEffectLongClicked(@NonNull RoomEffectType effect) {
                return false;
            }
        });
        compereDialog_rv_effects.setAdapter(mEffectsAdapter);
        compereDialog_rv_effects.scrollToPosition(mEffectsAdapter.provideSelectedPosition());

        // Shows the reverberation tab first.
        changeTuneTab(true);
    }

    /**
     * Wires the loopback row: its click toggles loopback, and headset changes refresh its status.
     */
    private void initLoopbackArea(@NonNull TuneParametersModule tuneParametersCache) {
        final TuneController.Headset headset = tuneParametersCache.headset();
        mLoopbackAreaHolder = new TuneLoopbackAreaHolder(compereDialog_cl_loopbackArea, holder -> {
            if (mTuneParametersModule != null) {
                final TuneController.Headset headset1 = mTuneParametersModule.headset();
                boolean wiredHeadsetUsing = headset1.isSurelyWiredHeadsetUsing();
                boolean bluetoothHeadsetConnected = headset1.isBluetoothHeadsetConnected();
                boolean bluetoothHeadsetUsing = headset1.isBluetoothHeadsetUsing();

                // When loopback is on, a click always turns it off, whatever headset is present.
                // The row is refreshed with loopback off.
                if (headset1.isLoopbackOn()) {
                    mTuneParametersModule.headset().toggleLoopback(false, true);
                    holder.updateLoopbackStatus(true, wiredHeadsetUsing, false);
                } else {
                    // Turning loopback on requires a wired headset in use; otherwise only a hint
                    // is shown and loopback stays off.
                    if (wiredHeadsetUsing) {
                        mTuneParametersModule.headset().toggleLoopback(true, true);
                        holder.updateLoopbackStatus(true, true, true);

                        // Block-listed devices, and devices that support the hardware path without
                        // having opened it, get a latency hint. Other devices get the daily hint
                        // when no earlier open was recorded (<= 0) or it was on another day.
                        // Example: last open yesterday 23:00, now 09:00 → hint; a second open
                        // today → none. The timestamp is updated only on this branch.
                        if (StreamManager.ins().isBlockListDevice() || (StreamManager.ins().supportHw() && !StreamManager.ins().hasOpenedHwApi())) {
                            ToastUtils.showText(R.string.room_headset_delay_hint);
                        } else {
                            long lastOpenLoopbackMillis = mTuneParametersModule.providePreOpenLoopbackTimestampMillis();
                            long currentMillis = System.currentTimeMillis();
                            if (lastOpenLoopbackMillis <= 0 || !TimeFormat.isSameDay(lastOpenLoopbackMillis, currentMillis)) {
                                ToastUtils.showText(R.string.room_daily_open_loopback_hint);
                            }
                            mTuneParametersModule.updatePreOpenLoopbackTimeMillis(currentMillis);
                        }
                    } else {
                        // Separates a connected or used Bluetooth headset, which cannot loop back,
                        // from having no headset at all.
                        if (bluetoothHeadsetUsing || bluetoothHeadsetConnected) {
                            ToastUtils.showText(R.string.room_bluetooth_headset_can_not_loopback);
                        } else {
                            ToastUtils.showText(R.string.room_loopback_need_headset_hint);
                        }
                    }
                }
            }
        });
        // Refreshes the row by querying the headset object rather than using the callback's
        // arguments.
        mHeadsetStatusSubscription = tuneParametersCache.headset().subscribeHeadsetStatus((hasWiredHeadset, bluetoothConnected, bluetoothSelected, onLoopback) -> {
            if (mLoopbackAreaHolder != null) {
                mLoopbackAreaHolder.updateLoopbackStatus(true, headset.isSurelyWiredHeadsetUsing(), headset.isLoopbackOn());
            }
        }, true);
    }

    /**
     * Both volume bars share one floating indicator, placed at the bar's left edge plus the touch
     * offset and at the bar's top, showing the value being touched.
     */
    private void initVolumesArea(@NonNull TuneParametersModule tuneParametersCache) {
        final TuneVolumeSeekBar.TouchingLocationListener touchingLocationListener = new TuneVolumeSeekBar.TouchingLocationListener() {
            @Override
            public void onTouching(TuneVolumeSeekBar seekbar, int touchingLeft, int volume) {
                compereDialog_ll_volumeIndicator.setTranslationX(seekbar.getLeft() + touchingLeft);
                compereDialog_ll_volumeIndicator.setTranslationY(seekbar.getTop());
                compereDialog_ll_volumeIndicator.setVisibility(View.VISIBLE);
                compereDialog_tv_volumeIndicatorVolume.setText(String.valueOf(volume));
            }

            @Override
            public void onTouchingFinished() {
                compereDialog_ll_volumeIndicator.setVisibility(View.GONE);
            }
        };

        TuneController.Tune tune = tuneParametersCache.tune();
        // The tune's accompaniment volume is cast to int for the seek bar, alongside its default
        // and max.
        compereDialog_tvs_accompanyVolume.updateVolumes((int) tune.provideAccompanyVolume(), tune.provideAccompanyDefaultVolume(), tune.provideAccompanyMaxVolume());
        compereDialog_tvs_accompanyVolume.setEnabled(true);
        compereDialog_tvs_accompanyVolume.setTouchingLocationListener(touchingLocationListener);
        // As with the strength bar, values are written both while dragging and on release; nothing
        // is written while no module is set.
        compereDialog_tvs_accompanyVolume.setSeekListener(new TuneVolumeSeekBar.OnSimpleSeekListener() {
            @Override
            public void onSeeking(int value) {
                if (mTuneParametersModule != null) {
                    mTuneParametersModule.tune().changeAccompanyVolume(value);
                }
            }

            @Override
            public void onSeekEnd(int value) {
                if (mTuneParametersModule != null) {
                    mTuneParametersModule.tune().changeAccompanyVolume(value);
                }
            }
        });

        // The voice bar is filled the same way from the tune's person volume, default and max.
        compereDialog_tvs_voiceVolume.updateVolumes((int) tune.providePersonVolume(), tune.providePersonDefaultVolume(), tune.providePersonMaxVolume());
        compereDialog_tvs_voiceVolume.setTouchingLocationListener(touchingLocationListener);
        compereDialog_tvs_voiceVolume.setSeekListener(new TuneVolumeSeekBar.OnSimpleSeekListener() {
            @Override
            public void onSeeking(int value) {
                if (mTuneParametersModule != null) {
                    mTuneParametersModule.tune().changePersonVolume(value);
                }
            }

            @Override
            public void onSeekEnd(int value) {
                if (mTuneParametersModule != null) {
                    mTuneParametersModule.tune().changePersonVolume(value);
                }
            }
        });
    }

    /**
     * Sets up the strength page's own floating indicator and its reset and close buttons. Its seek
     * listener is not set here; changePageState swaps it per page.
     */
    private void initCustomStrengthArea(@NonNull TuneParametersModule tuneParametersCache) {
        final TuneVolumeSeekBar.TouchingLocationListener touchingLocationListener = new TuneVolumeSeekBar.TouchingLocationListener() {
            @Override
            public void onTouching(TuneVolumeSeekBar seekbar, int touchingLeft, int volume) {
                compereDialog_ll_customStrengthVolumeIndicator.setTranslationX(seekbar.getLeft() + touchingLeft);
                compereDialog_ll_customStrengthVolumeIndicator.setTranslationY(seekbar.getTop());
                compereDialog_ll_customStrengthVolumeIndicator.setVisibility(View.VISIBLE);
                compereDialog_tv_customStrengthVolumeIndicatorVolume.setText(String.valueOf(volume));
            }

            @Override
            public void onTouchingFinished() {
                compereDialog_ll_customStrengthVolumeIndicator.setVisibility(View.GONE);
            }
        };

        compereDialog_iv_customStrengthReset.setOnClickListener(mClickListener);
        compereDialog_tv_customStrengthReset.setOnClickListener(mClickListener);
        compereDialog_iv_customStrengthAreaClose.setOnClickListener(mClickListener);
        compereDialog_tvs_customStrengthVolume.setTouchingLocationListener(touchingLocationListener);
    }

    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.compereDialog_tv_effect:
                    changeTuneTab(false);
                    break;
                case R.id.compereDialog_tv_reverberation:
                    changeTuneTab(true);
                    break;
                case R.id.compereDialog_iv_customStrengthReset:
                // Reset depends on which strength page is open: it writes the type's default
                // strength to the tune and moves the seek bar to match. On the normal page it does
                // nothing.
                case R.id.compereDialog_tv_customStrengthReset: {
                    if (mTuneParametersModule != null) {
                        if (mPageState == PAGE_STATE_REVERBERATION_STRENGTH) {
                            RoomReverberationType reverberationType = mTuneParametersModule.tune().provideReverberation();
                            if (reverberationType != null) {
                                mTuneParametersModule.tune().changeReverberationStrength(reverberationType, reverberationType.defaultStrengthValue);
                                compereDialog_tvs_customStrengthVolume.setProgress(reverberationType.defaultStrengthValue);
                            }
                        } else if (mPageState == PAGE_STATE_EFFECT_STRENGTH) {
                            RoomEffectType effectType = mTuneParametersModule.tune().provideEffect();
                            mTuneParametersModule.tune().changeEffectStrength(effectType, effectType.defaultStrengthValue);
                            compereDialog_tvs_customStrengthVolume.setProgress(effectType.defaultStrengthValue);
                        }
                    }
                }
                break;
                // Slides back to the normal page without closing the panel.
                case R.id.compereDialog_iv_customStrengthAreaClose:
                    changePageState(PAGE_STATE_NORMAL, null);
                    break;
                // Asks the host to close.
                case R.id.compereDialog_iv_close:
                    close();
                    // closing also returns to the normal page
                    changePageState(PAGE_STATE_NORMAL, null);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True only while a slide is running; false before the animator exists.
     */
    private boolean isAnimating() {
        ValueAnimator valueAnimator = mPageStateAnimator;
        return valueAnimator != null && valueAnimator.isRunning();
    }

    /**
     * Closing is left to the host through the listener.
     */
    private void close() {
        if (mListener != null) {
            mListener.onCloseClicked();
        }
    }

    /**
     * Does nothing until the animator exists, or when the target equals the current state. Going
     * to normal plays the slide in reverse; going to a strength page plays it forward.
     */
    private void changePageState(int pageState, @Nullable final TuneVolumeSeekBar.OnSeekListener onSeekListener) {
        ValueAnimator valueAnimator = mPageStateAnimator;
        if (valueAnimator == null || mPageState == pageState) {
            return;
        }

        mPageState = pageState;
        // A running slide is paused before start or reverse takes over, and resumed as they take
        // over, so a quick change of direction continues from the animator instead of overlapping
        // itself.
        if (valueAnimator.isRunning()) {
            valueAnimator.pause();
        }
        // Swapping the listener before the slide means the page just left can no longer write; on
        // the normal page null is passed, which leaves the strength bar with no writer.
        compereDialog_tvs_customStrengthVolume.setSeekListener(onSeekListener);

        if (pageState == PAGE_STATE_NORMAL) {
            valueAnimator.resume();
            valueAnimator.reverse();
        } else {
            valueAnimator.start();
        }
    }

    /**
     * The selected tab is disabled and the other enabled. The indicator is constrained
     * start-to-start and end-to-end with the selected tab, which centres it under that tab, and
     * setLayoutParams applies the new constraints.
     */
    private void changeTuneTab(boolean selectedReverberationTab) {
        if (selectedReverberationTab) {
            compereDialog_tv_reverberation.setEnabled(false);
            compereDialog_tv_effect.setEnabled(true);
            compereDialog_rv_reverberations.setVisibility(View.VISIBLE);
            compereDialog_rv_effects.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = compereDialog_v_effectTypeIndicator.getLayoutParams();
            if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) layoutParams).startToStart = R.id.compereDialog_tv_reverberation;
                ((ConstraintLayout.LayoutParams) layoutParams).endToEnd = R.id.compereDialog_tv_reverberation;
                compereDialog_v_effectTypeIndicator.setLayoutParams(layoutParams);
            }
        } else {
            compereDialog_tv_effect.setEnabled(false);
            compereDialog_tv_reverberation.setEnabled(true);
            compereDialog_rv_reverberations.setVisibility(View.GONE);
            compereDialog_rv_effects.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = compereDialog_v_effectTypeIndicator.getLayoutParams();
            if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) layoutParams).startToStart = R.id.compereDialog_tv_effect;
                ((ConstraintLayout.LayoutParams) layoutParams).endToEnd = R.id.compereDialog_tv_effect;
                compereDialog_v_effectTypeIndicator.setLayoutParams(layoutParams);
            }

            // The first time the effect tab is shown, a flag is recorded that the tone hint has
            // been seen.
            if (!HelperUtils.getHelperAppInstance().hasShowRoomToneHint()) {
                HelperUtils.getHelperAppInstance().setShowRoomToneHint();
            }
        }
    }

    /**
     * Callbacks to the host: the panel's natural height, measured once in onViewCreated, and
     * requests to close.
     */
    public interface RoomCompereVoiceControlListener {
        void onMeasuredWrapContentHeight(int measuredHeight);

        void onCloseClicked();
    }
}
