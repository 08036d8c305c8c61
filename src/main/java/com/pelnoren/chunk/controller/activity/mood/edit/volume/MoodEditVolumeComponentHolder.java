/*
 * Builds and drives the sound-adjustment panel of the mood editor. It inflates one layout, wires
 * its seek bars, alignment dial, de-esser switch and four option lists, and turns user actions
 * into calls on a single MoodEditVolumeListener. The owner constructs it, calls updateVolumes to
 * load values and option arrays, and then pushes later changes through updateTone,
 * updateReverberation, updateEQ, updateDeNoise, updateDeEsser and the time setters. The dial, the
 * two step buttons and the clickable "adjust here" link all move the same dial progress and
 * rebuild the same hint text from the stored step length and recommended step. onWillAdd and
 * onWillRemove attach and detach the root layout's touch listener, so touch forwarding happens
 * only between those two calls.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.volume;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.tools.hint.popup.PopupConfig;
import com.pelnoren.chunk.app.tools.hint.popup.PopupHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.DialsProgressView;
import com.pelnoren.chunk.app.widget.MoodSeekBar;
import com.pelnoren.chunk.app.widget.SwitchView;
import com.pelnoren.chunk.app.widget.TouchLinkMovementMethod;
import com.pelnoren.chunk.app.widget.mood.TouchEventLinearLayout;
import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditComponentHolder;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.adapter.mood.MoodEditDeNoiseAdapter;
import com.pelnoren.chunk.controller.adapter.mood.MoodEditSingEqualizerAdapter;
import com.pelnoren.chunk.controller.adapter.mood.MoodEditSingTuneEffectsAdapter;
import com.pelnoren.chunk.controller.adapter.mood.MoodEditSingTuneReverberationsAdapter;
import com.pelnoren.chunk.model.mood.edit.MoodEditDeEsserType;
import com.pelnoren.chunk.model.mood.edit.MoodEditDeNoiseType;
import com.pelnoren.chunk.model.mood.edit.MoodEditEqualizerType;
import com.pelnoren.chunk.model.mood.edit.MoodEditReverberationType;
import com.pelnoren.chunk.model.mood.edit.MoodEditToneType;
import com.pelnoren.party.R;

/**
 * 作用：声音调节
 */
public class MoodEditVolumeComponentHolder implements MoodEditComponentHolder
{

    /**
     * Receives every callback of the panel. Each forwarding site checks it for null, so with a
     * null listener the panel still shows values but reports nothing.
     */
    private final MoodEditVolumeListener mListener;

    /**
     * Inflated layout root, handed to the owner through getRootView; it is not attached to the
     * parent by this class.
     */
    private final View mRootView;
    /**
     * Root layout that gets the scroll-related height in the constructor and, between onWillAdd
     * and onWillRemove, the touch listener; isInGuide can switch off all its touch events.
     */
    private final TouchEventLinearLayout moodEditVolumePart_ll_intercept_root;
    /**
     * Source volume row, visible only when the constructor got alwaysShowSourceVolume;
     * updateVolumes checks this visibility before loading the source bar.
     */
    private final LinearLayout moodEditVolumePart_ll_sourceVolume;
    private final MoodSeekBar moodEditVolumePart_msb_sourceVolume;
    private final BaseTextView moodEditVolumePart_voice_volume;
    private final ImageView moodEditVolumePart_iv_confirm;
    private final ImageView moodEditVolumePart_iv_voiceAlignmentHurry;
    private final ImageView moodEditVolumePart_iv_voiceAlignmentDelay;
    private final DialsProgressView moodEditVolumePart_dpv_voiceAlignmentProgress;
    private final BaseTextView moodEditVolumePart_tv_voiceAlignmentHint;
    private final MoodSeekBar moodEditVolumePart_msb_destinationVoiceVolume;
    private final MoodSeekBar moodEditVolumePart_msb_musicVolume;
    private final BaseTextView moodEditVolumePart_tv_start_time;
    private final BaseTextView moodEditVolumePart_tv_end_time;
    private final BaseTextView moodEditVolumePart_tv_dental_sounds_title;
    private final RecyclerView moodEditVolumePart_rv_reverberation;
    private final RecyclerView moodEditVolumePart_rv_equalizer;
    private final RecyclerView moodEditVolumePart_rv_tone;
    private final RecyclerView moodEditVolumePart_rv_noise_reduction;
    private final SwitchView moodEditVolumePart_sv_dental_sounds;

    /**
     * The four adapters are created once in the constructor and never replaced; updateVolumes only
     * feeds them new arrays and selections.
     */
    private final MoodEditSingTuneEffectsAdapter mEffectsAdapter;
    private final MoodEditSingTuneReverberationsAdapter mReverberationsAdapter;
    private final MoodEditSingEqualizerAdapter mEqualizerAdapter;
    private final MoodEditDeNoiseAdapter mMoodDeNoiseAdapter;

    /**
     * Last arrays passed to updateVolumes. They are compared by reference, so a list is rebound
     * only when a different array instance arrives; changing the contents of the same array does
     * not rebind its list.
     */
    private MoodEditToneType[] tones;
    private MoodEditReverberationType[] reverberations;
    private MoodEditEqualizerType[] equalizers;
    private MoodEditDeNoiseType[] deNoiseTypes;
    // 齿音去除
    private MoodEditDeEsserType[] deEsserTypes;

    private boolean isShown = false;
    /**
     * Whether the current tone and reverberation selections are VIP types. The experience tip is
     * dismissed only when a selection change leaves both of them false.
     */
    private boolean isToneVip = false;
    private boolean isReverberationVip = false;

    // Volatile guarantees that any thread that reads a field will see the most recently written value
    private volatile boolean isHide = false;

    /**
     * One-shot guard for showVoiceAlignmentHint. It is set before the sentinel and centred-dial
     * checks, so a call that stops at those checks still uses up the single showing.
     */
    private boolean isShowVoiceAlignmentHint = false;
    /**
     * Milliseconds one dial step stands for; hint texts multiply it by the step offset from the
     * dial's centre.
     */
    private int mEachVoiceAlignmentDialsMilliSeconds;
    /**
     * Recommended dial position. Integer.MIN_VALUE is treated as "no recommendation", which drops
     * the "adjust here" link and suppresses the popup hint.
     */
    private int mRecommendVoiceAlignmentProgress;

    /**
     * screenHeight sets the scroll-related height of the root, and alwaysShowSourceVolume decides
     * whether the source volume row exists for the rest of the holder's life, since nothing else
     * changes its visibility.
     */
    public MoodEditVolumeComponentHolder(ViewGroup parent, boolean alwaysShowSourceVolume,
                                         final MoodEditVolumeListener listener, int screenHeight)
    {
        mListener = listener;
        // Passing false for attachToRoot returns the layout root itself, sized with the parent's
        // layout params, and leaves adding it to the owner.
        mRootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.part_mood_edit_volume, parent, false);
        moodEditVolumePart_ll_intercept_root = mRootView.findViewById(R.id.moodEditVolumePart_ll_intercept_root);
        moodEditVolumePart_ll_sourceVolume = mRootView.findViewById(R.id.moodEditVolumePart_ll_sourceVolume);
        moodEditVolumePart_msb_sourceVolume = mRootView.findViewById(R.id.moodEditVolumePart_msb_sourceVolume);
        moodEditVolumePart_voice_volume = mRootView.findViewById(R.id.moodEditVolumePart_voice_volume);
        // With the source row shown, the voice label switches to the chorus destination text;
        // otherwise the source seek bar never gets a listener.
        if (alwaysShowSourceVolume)
        {
            moodEditVolumePart_ll_sourceVolume.setVisibility(View.VISIBLE);
            // The listener fields declared further down are already set here, because Java runs
            // instance field initializers before the constructor body.
            moodEditVolumePart_msb_sourceVolume.setSeekListener(mSourceVoiceVolumeListener);
            moodEditVolumePart_voice_volume.setText(R.string.mood_chorus_record_destination_volume);
        } else
        {
            moodEditVolumePart_ll_sourceVolume.setVisibility(View.GONE);
            moodEditVolumePart_voice_volume.setText(R.string.mood_edit_voice_volume);
        }
        moodEditVolumePart_iv_confirm = mRootView.findViewById(R.id.moodEditVolumePart_iv_confirm);
        moodEditVolumePart_iv_voiceAlignmentHurry = mRootView.findViewById(R.id.moodEditVolumePart_iv_voiceAlignmentHurry);
        moodEditVolumePart_iv_voiceAlignmentDelay = mRootView.findViewById(R.id.moodEditVolumePart_iv_voiceAlignmentDelay);
        moodEditVolumePart_dpv_voiceAlignmentProgress = mRootView.findViewById(R.id.moodEditVolumePart_dpv_voiceAlignmentProgress);
        moodEditVolumePart_tv_voiceAlignmentHint = mRootView.findViewById(R.id.moodEditVolumePart_tv_voiceAlignmentHint);
        moodEditVolumePart_msb_destinationVoiceVolume = (MoodSeekBar) mRootView.findViewById(R.id.moodEditVolumePart_msb_destinationVoiceVolume);
        moodEditVolumePart_msb_musicVolume = (MoodSeekBar) mRootView.findViewById(R.id.moodEditVolumePart_msb_musicVolume);
        moodEditVolumePart_tv_start_time = mRootView.findViewById(R.id.moodEditVolumePart_tv_start_time);
        moodEditVolumePart_tv_end_time = mRootView.findViewById(R.id.moodEditVolumePart_tv_end_time);
        // These locals refer to the same objects as the fields of the same names, which are
        // already assigned or initialized at this point, and they shadow those fields for the rest
        // of the constructor; the wiring calls below use them.
        TouchEventLinearLayout moodEditVolumePart_ll_intercept_root = this.moodEditVolumePart_ll_intercept_root;
        moodEditVolumePart_tv_dental_sounds_title = mRootView.findViewById(R.id.moodEditVolumePart_tv_dental_sounds_title);
        DialsProgressView.OnSeekListener mVoiceAlignmentListener = this.mVoiceAlignmentListener;
        moodEditVolumePart_rv_reverberation = (RecyclerView) mRootView.findViewById(R.id.moodEditVolumePart_rv_reverberation);
        DialsProgressView moodEditVolumePart_dpv_voiceAlignmentProgress = this.moodEditVolumePart_dpv_voiceAlignmentProgress;
        moodEditVolumePart_rv_equalizer = (RecyclerView) mRootView.findViewById(R.id.moodEditVolumePart_rv_equalizer);
        ImageView moodEditVolumePart_iv_voiceAlignmentDelay = this.moodEditVolumePart_iv_voiceAlignmentDelay;
        moodEditVolumePart_rv_tone = (RecyclerView) mRootView.findViewById(R.id.moodEditVolumePart_rv_tone);
        View.OnClickListener mVoiceAlignmentClickListener = this.mVoiceAlignmentClickListener;
        moodEditVolumePart_rv_noise_reduction = (RecyclerView) mRootView.findViewById(R.id.moodEditVolumePart_rv_noise_reduction);
        ImageView moodEditVolumePart_iv_voiceAlignmentHurry = this.moodEditVolumePart_iv_voiceAlignmentHurry;
        moodEditVolumePart_sv_dental_sounds = mRootView.findViewById(R.id.moodEditVolumePart_sv_dental_sounds);

        // The switch shares mClickListener with the confirm button; that listener tells them apart
        // by view id.
        moodEditVolumePart_sv_dental_sounds.setOnClickListener(this.mClickListener);
        // A long press on the title reports the de-esser type that matches the switch's current
        // state. Nothing is reported unless deEsserTypes holds exactly two entries, which first
        // happens once updateVolumes supplies such an array.
        moodEditVolumePart_tv_dental_sounds_title.setOnLongClickListener(new OnBaseLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if (mListener != null)
                {
                    boolean checkStatus = moodEditVolumePart_sv_dental_sounds.isSwitchOn();
                    if (deEsserTypes != null && deEsserTypes.length == 2)
                    {
                        if (checkStatus)
                        {
                            mListener.onDeEsserLongClicked(deEsserTypes[1]);
                        } else
                        {
                            mListener.onDeEsserLongClicked(deEsserTypes[0]);
                        }
                    }
                }
                return super.onLongClick(v);
            }
        });

        // Both time labels stay empty until updateVideoProgress and updateVideoSbMaxProgress fill
        // them.
        moodEditVolumePart_tv_start_time.setText("");
        moodEditVolumePart_tv_end_time.setText("");

        // Without an item animator, the RecyclerView applies selection changes to the rows at once
        // instead of running its default change animation.
        moodEditVolumePart_rv_reverberation.setItemAnimator(null);
        moodEditVolumePart_rv_equalizer.setItemAnimator(null);
        moodEditVolumePart_rv_tone.setItemAnimator(null);
        moodEditVolumePart_rv_noise_reduction.setItemAnimator(null);

        // The lists get no adapter until updateVolumes binds one, so they stay empty until then.
        mEffectsAdapter = new MoodEditSingTuneEffectsAdapter();
        mReverberationsAdapter = new MoodEditSingTuneReverberationsAdapter();
        mEqualizerAdapter = new MoodEditSingEqualizerAdapter();
        mMoodDeNoiseAdapter = new MoodEditDeNoiseAdapter();

        moodEditVolumePart_msb_destinationVoiceVolume.setSeekListener(mDestinationVoiceVolumeListener);
        moodEditVolumePart_msb_musicVolume.setSeekListener(mMusicVolumeListener);
        moodEditVolumePart_iv_confirm.setOnClickListener(mClickListener);
        moodEditVolumePart_iv_voiceAlignmentHurry.setOnClickListener(mVoiceAlignmentClickListener);
        moodEditVolumePart_iv_voiceAlignmentDelay.setOnClickListener(mVoiceAlignmentClickListener);
        moodEditVolumePart_dpv_voiceAlignmentProgress.setSeekListener(mVoiceAlignmentListener);

        // Example: with screenHeight 2000 the total is 1600.0; if dip2px(71f) gave 213,
        // relatedHeight would be (int) 1387.0 = 1387, and a root 1800 px tall would get a related
        // height of 1800 - 1387 = 413.
        float totalHeight = screenHeight * 0.8f;
        float innerControllerHeight = DipPxConversion.dip2px(71f);
        final int relatedHeight = (int) (totalHeight - innerControllerHeight);
        // The lists are filled only after construction (updateVolumes), so the scroll range is set
        // again at the first layout pass that gives the root its height with them, and the
        // listener then removes itself.
        moodEditVolumePart_ll_intercept_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Layout passes that report a height of zero leave the listener registered, so it
                // waits for a pass with a real height.
                if (MoodEditVolumeComponentHolder.this.moodEditVolumePart_ll_intercept_root.getHeight() > 0)
                {
                    MoodEditVolumeComponentHolder.this.moodEditVolumePart_ll_intercept_root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    MoodEditVolumeComponentHolder.this.moodEditVolumePart_ll_intercept_root.setRelatedHeight(
                            MoodEditVolumeComponentHolder.this.moodEditVolumePart_ll_intercept_root.getHeight() - relatedHeight);
                }
            }
        });
        // Measures the detached root at the parent's exact width with unlimited height, and then
        // lays it out, so getHeight returns a value before the view is ever attached. If the
        // parent has not been laid out yet, its width is 0 and the measure uses 0.
        moodEditVolumePart_ll_intercept_root.measure(
                View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        moodEditVolumePart_ll_intercept_root.layout(0, 0,
                moodEditVolumePart_ll_intercept_root.getMeasuredWidth(),
                moodEditVolumePart_ll_intercept_root.getMeasuredHeight()
        );
        // Initial related height from the forced layout; the global layout listener above replaces
        // it once the real layout runs.
        moodEditVolumePart_ll_intercept_root.setRelatedHeight(
                moodEditVolumePart_ll_intercept_root.getHeight() - relatedHeight);
    }

    /**
     * Loads the whole panel state. selectedTone and selectedReverberation are dereferenced
     * unconditionally, and selectedDeEsser whenever deEsserTypes differs from the previous array,
     * so these must be non-null then. The order is seek bars, then dial and hint, then lists and
     * switch, then scrolling each list to its selection, hiding the times and scrolling the root
     * to the top.
     */
    public void updateVolumes(final MoodEditToneType[] tones, MoodEditToneType selectedTone,
                              final MoodEditReverberationType[] reverberations, MoodEditReverberationType selectedReverberation,
                              final MoodEditEqualizerType[] equalizers, MoodEditEqualizerType selectedEqualizer,
                              final MoodEditDeNoiseType[] deNoiseTypes, MoodEditDeNoiseType selectedDeNoise,
                              final MoodEditDeEsserType[] deEsserTypes, MoodEditDeEsserType selectedDeEsser,
                              int destinationVolumeProgress, int destinationVolumeMax,
                              int sourceVolumeProgress, int sourceVolumeMax,
                              int musicVolumeProgress, int musicVolumeMax,
                              int voiceAlignmentProgress, int recommendVoiceAlignmentProgress, int voiceAlignmentMax,
                              int eachVoiceAlignmentDialsMilliSeconds)
    {
        if (!isShown)
        {
            isShown = true;
        }
        isHide = false;

        // Stored before updateVoiceAlignmentHint runs below, because the hint reads it to decide
        // whether to add the link.
        mRecommendVoiceAlignmentProgress = recommendVoiceAlignmentProgress;
        isToneVip = selectedTone.isVipType;
        isReverberationVip = selectedReverberation.isVipType;
        // Also stored before the hint is built, because the hint's millisecond figure is this
        // value times the step offset.
        mEachVoiceAlignmentDialsMilliSeconds = eachVoiceAlignmentDialsMilliSeconds;

        moodEditVolumePart_msb_destinationVoiceVolume.setMax(destinationVolumeMax);
        moodEditVolumePart_msb_destinationVoiceVolume.setProgress(destinationVolumeProgress);
        moodEditVolumePart_msb_musicVolume.setMax(musicVolumeMax);
        moodEditVolumePart_msb_musicVolume.setProgress(musicVolumeProgress);
        // Source values are applied only when the row is visible, that is, only for holders built
        // with alwaysShowSourceVolume; otherwise they are ignored.
        if (moodEditVolumePart_ll_sourceVolume != null
                && moodEditVolumePart_ll_sourceVolume.getVisibility() == View.VISIBLE)
        {
            moodEditVolumePart_msb_sourceVolume.setMax(sourceVolumeMax);
            moodEditVolumePart_msb_sourceVolume.setProgress(sourceVolumeProgress);
        }
        // Dial max is set before the hint is built because the hint takes the dial's centre as
        // getMax() / 2.
        moodEditVolumePart_dpv_voiceAlignmentProgress.setMax(voiceAlignmentMax);
        moodEditVolumePart_dpv_voiceAlignmentProgress.setProgress(voiceAlignmentProgress);
        updateVoiceAlignmentHint(voiceAlignmentProgress);

        // Reference comparison: passing the same array again keeps the current adapter binding and
        // its listener.
        if (this.tones != tones)
        {
            this.tones = tones;
            if (mEffectsAdapter != null && moodEditVolumePart_rv_tone != null)
            {
                // The adapter listener forwards taps and long presses to mListener; a long press
                // reports false when there is no listener.
                mEffectsAdapter.setRequiredParameters(
                        moodEditVolumePart_rv_reverberation.getContext(),
                        this.tones,
                        selectedTone,
                        TuneParametersModule.hasTuneEnable(),
                        new MoodEditSingTuneEffectsAdapter.Listener()
                        {
                            @Override
                            public void onTuneClicked(MoodEditToneType type)
                            {
                                if (mListener != null)
                                {
                                    mListener.onToneClicked(type);
                                }
                            }

                            @Override
                            public boolean onTuneLongClicked(MoodEditToneType type)
                            {
                                if (mListener != null)
                                {
                                    return mListener.onTuneLongClicked(type);
                                }
                                return false;
                            }
                        });
                moodEditVolumePart_rv_tone.setAdapter(mEffectsAdapter);
            }
        }
        // Same rebinding rule as the tone list; selectedReverberation is also read unconditionally
        // above for the VIP flag.
        if (this.reverberations != reverberations)
        {
            this.reverberations = reverberations;
            if (mReverberationsAdapter != null && moodEditVolumePart_rv_reverberation != null)
            {
                mReverberationsAdapter.setRequiredParameters(
                        moodEditVolumePart_rv_reverberation.getContext(),
                        this.reverberations,
                        selectedReverberation,
                        TuneParametersModule.hasTuneEnable(),
                        new MoodEditSingTuneReverberationsAdapter.Listener()
                        {
                            @Override
                            public void onReverberationClicked(MoodEditReverberationType type)
                            {
                                if (mListener != null)
                                {
                                    mListener.onReverberationClicked(type);
                                }
                            }

                            @Override
                            public boolean onReverberationLongClicked(MoodEditReverberationType type)
                            {
                                if (mListener != null)
                                {
                                    return mListener.onReverberationLongClicked(type);
                                }
                                return false;
                            }
                        });
                moodEditVolumePart_rv_reverberation.setAdapter(mReverberationsAdapter);
            }
        }
        // Same reference-based rebinding for the equalizer list.
        if (this.equalizers != equalizers)
        {
            this.equalizers = equalizers;
            if (mEqualizerAdapter != null && moodEditVolumePart_rv_equalizer != null)
            {
                mEqualizerAdapter.setRequiredParameters(
                        moodEditVolumePart_rv_equalizer.getContext(),
                        this.equalizers,
                        selectedEqualizer,
                        TuneParametersModule.hasTuneEnable(),
                        new MoodEditSingEqualizerAdapter.Listener()
                        {
                            @Override
                            public void onEqualizerClicked(MoodEditEqualizerType type)
                            {
                                if (mListener != null)
                                {
                                    mListener.onEQClicked(type);
                                }
                            }

                            @Override
                            public boolean onEqualizerLongClicked(MoodEditEqualizerType type)
                            {
                                if (mListener != null)
                                {
                                    return mListener.onEQLongClicked(type);
                                }
                                return false;
                            }
                        });
                moodEditVolumePart_rv_equalizer.setAdapter(mEqualizerAdapter);
            }
        }
        // Same reference-based rebinding for the noise-reduction list.
        if (this.deNoiseTypes != deNoiseTypes)
        {
            this.deNoiseTypes = deNoiseTypes;
            if (mMoodDeNoiseAdapter != null && moodEditVolumePart_rv_noise_reduction != null)
            {
                mMoodDeNoiseAdapter.setRequiredParameters(
                        moodEditVolumePart_rv_noise_reduction.getContext(),
                        this.deNoiseTypes,
                        selectedDeNoise,
                        TuneParametersModule.hasTuneEnable(),
                        new MoodEditDeNoiseAdapter.Listener()
                        {
                            @Override
                            public void onDeNoiseClicked(MoodEditDeNoiseType type)
                            {
                                if (mListener != null)
                                {
                                    mListener.onDeNoiseClicked(type);
                                }
                            }

                            @Override
                            public boolean onDeNoiseLongClicked(MoodEditDeNoiseType type)
                            {
                                if (mListener != null)
                                {
                                    return mListener.onDeNoiseLongClicked(type);
                                }
                                return false;
                            }
                        });
                moodEditVolumePart_rv_noise_reduction.setAdapter(mMoodDeNoiseAdapter);
            }
        }
        // The de-esser has no list; a new array only sets the switch from the selected type, with
        // "on" meaning the type's engineId is not a close type.
        if (this.deEsserTypes != deEsserTypes)
        {
            this.deEsserTypes = deEsserTypes;

            boolean isOpenStatus = !MoodEditDeEsserType.isCloseType(selectedDeEsser.engineId);
            moodEditVolumePart_sv_dental_sounds.setSwitchOn(isOpenStatus);
        }
        // Each list is scrolled to its adapter's selected position on every call, even when it was
        // not rebound.
        if (moodEditVolumePart_rv_tone != null && mEffectsAdapter != null)
        {
            moodEditVolumePart_rv_tone.scrollToPosition(mEffectsAdapter.provideSelectedPosition());
        }
        if (moodEditVolumePart_rv_reverberation != null && mReverberationsAdapter != null)
        {
            moodEditVolumePart_rv_reverberation.scrollToPosition(mReverberationsAdapter.provideSelectedPosition());
        }
        if (moodEditVolumePart_rv_equalizer != null && mEqualizerAdapter != null)
        {
            moodEditVolumePart_rv_equalizer.scrollToPosition(mEqualizerAdapter.provideSelectedPosition());
        }
        if (moodEditVolumePart_rv_noise_reduction != null && mMoodDeNoiseAdapter != null)
        {
            moodEditVolumePart_rv_noise_reduction.scrollToPosition(mMoodDeNoiseAdapter.provideSelectedPosition());
        }
        // Times are hidden with INVISIBLE, which keeps their layout space, until
        // showOrHideTime(true) is called.
        showOrHideTime(false);
        if (moodEditVolumePart_ll_intercept_root != null)
        {
            moodEditVolumePart_ll_intercept_root.scrollToTop();
        }
    }

    /**
     * Selects a tone in the list and maintains the experience tip. Example: tone VIP and
     * reverberation VIP; picking a non-VIP tone clears isToneVip but keeps the tip, because
     * isReverberationVip is still true. A null type is ignored, and the VIP flags change only
     * while a listener is set, but the adapter selection updates either way.
     */
    public void updateTone(MoodEditToneType tuneType)
    {
        if (tuneType == null)
        {
            return;
        }

        if (mListener != null)
        {
            if (tuneType.isVipType)
            {
                isToneVip = true;
                mListener.onShowExperienceTip();
            } else
            {
                isToneVip = false;
                if (!isReverberationVip)
                {
                    mListener.onDismissExperienceTip();
                }
            }
        }
        if (mEffectsAdapter != null)
        {
            mEffectsAdapter.updateSelecting(tuneType);
        }
    }

    /**
     * Mirror of updateTone for reverberations: a VIP selection shows the tip, and a non-VIP one
     * dismisses it only if the tone is not VIP either. A null type is ignored.
     */
    public void updateReverberation(MoodEditReverberationType reverberationType)
    {
        if (reverberationType == null)
        {
            return;
        }

        if (mListener != null)
        {
            if (reverberationType.isVipType)
            {
                isReverberationVip = true;
                mListener.onShowExperienceTip();
            } else
            {
                isReverberationVip = false;
                if (!isToneVip)
                {
                    mListener.onDismissExperienceTip();
                }
            }
        }
        if (mReverberationsAdapter != null)
        {
            mReverberationsAdapter.updateSelecting(reverberationType);
        }
    }

    /**
     * Passes the selection straight to the adapter with no null check here and no tip handling.
     */
    public void updateEQ(MoodEditEqualizerType equalizerType)
    {
        if (mEqualizerAdapter != null)
        {
            mEqualizerAdapter.updateSelecting(equalizerType);
        }
    }

    public void updateDeNoise(MoodEditDeNoiseType deNoiseType)
    {
        if (mMoodDeNoiseAdapter != null)
        {
            mMoodDeNoiseAdapter.updateSelecting(deNoiseType);
        }
    }

    /**
     * Reads deEsserType.engineId, so deEsserType must be non-null.
     */
    public void updateDeEsser(MoodEditDeEsserType deEsserType)
    {
        if (moodEditVolumePart_sv_dental_sounds != null)
        {
            // 根据deEsser 的类型更新开关的状态
            moodEditVolumePart_sv_dental_sounds
                    .setSwitchOn(!MoodEditDeEsserType.isCloseType(deEsserType.engineId));
        }
    }

    /**
     * Negative progress is clamped to 0 before formatting.
     */
    public void updateVideoProgress(int progressMS)
    {
        if (moodEditVolumePart_tv_start_time != null)
        {
            moodEditVolumePart_tv_start_time.setText(TimeFormat.formatDuration(Math.max(progressMS, 0)));
        }
    }

    /**
     * Integer division drops the remainder before formatting, e.g. 65999 becomes 65.
     */
    public void updateVideoSbMaxProgress(int progressMS)
    {
        if (moodEditVolumePart_tv_end_time != null)
        {
            moodEditVolumePart_tv_end_time.setText(TimeFormat.formatDuration(progressMS / 1000));
        }
    }

    /**
     * Rebuilds the alignment hint for a dial position. The offset from the dial's centre picks the
     * "delayed" text (positive), the "forward" text (negative) or the "not aligned" text (zero),
     * and an "adjust here" link to the recommended position is appended unless there is no
     * recommendation or the dial already sits on it.
     */
    private void updateVoiceAlignmentHint(int progress)
    {
        // Integer centre of the dial, e.g. max 20 gives 10 and max 21 also gives 10.
        int voiceAlignmentSteadyProgress = moodEditVolumePart_dpv_voiceAlignmentProgress.getMax() / 2;
        Context context = moodEditVolumePart_tv_voiceAlignmentHint.getContext();
        if (context == null)
        {
            return;
        }
        Resources resources = context.getResources();
        if (resources == null)
        {
            return;
        }

        // Example: max 20, progress 13 gives offset 3 (delayed); progress 7 gives offset -3
        // (forward).
        int finalProgress = progress - voiceAlignmentSteadyProgress;
        if (finalProgress == 0)
        {
            moodEditVolumePart_tv_voiceAlignmentHint.setText(R.string.mood_edit_adjustment_vocals_track_not_aligned);
            return;
        }

        // Example: 50 ms per step and offset -3 gives the forward text with Math.abs(50 * -3) =
        // 150.
        String timeHint = resources.getString(
                finalProgress > 0 ?
                        R.string.mood_edit_adjustment_voice_delayed : R.string.mood_edit_adjustment_voice_forward,
                Math.abs(mEachVoiceAlignmentDialsMilliSeconds * finalProgress));
        String adjustHint = resources.getString(R.string.mood_edit_adjustment_adjust_here);

        SpannableStringBuilder hintSpannableStringBuilder = new SpannableStringBuilder();
        SpannableString adjustHintSpannableString = new SpannableString(adjustHint);
        // Tapping the link moves the dial to the recommended position, rebuilds the hint (which
        // now omits the link, since the dial equals the recommendation) and reports the new
        // position to the listener.
        adjustHintSpannableString.setSpan(new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                moodEditVolumePart_dpv_voiceAlignmentProgress.setProgress(mRecommendVoiceAlignmentProgress);
                updateVoiceAlignmentHint(mRecommendVoiceAlignmentProgress);
                if (mListener != null)
                {
                    mListener.onVoiceAlignmentChanged(mRecommendVoiceAlignmentProgress);
                }
            }

            // Not calling super means the link colour is never applied here; the text only gets an
            // underline, and its colour comes from the ForegroundColorSpan added below.
            @Override
            public void updateDrawState(TextPaint ds)
            {
                ds.setUnderlineText(true);
            }
        }, 0, adjustHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        adjustHintSpannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ff583c)),
                0, adjustHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The first test means the dial already sits on the recommendation. The sentinel is
        // checked on its own because subtracting the centre from Integer.MIN_VALUE wraps around to
        // a large positive number.
        if (mRecommendVoiceAlignmentProgress - voiceAlignmentSteadyProgress == finalProgress
                || mRecommendVoiceAlignmentProgress == Integer.MIN_VALUE)
        {
            hintSpannableStringBuilder.append(timeHint);
        } else
        {
            hintSpannableStringBuilder.append(timeHint).append(adjustHintSpannableString);
        }
        moodEditVolumePart_tv_voiceAlignmentHint.setText(hintSpannableStringBuilder);
        // A ClickableSpan only receives taps when its TextView has a movement method that
        // dispatches them to the spans.
        moodEditVolumePart_tv_voiceAlignmentHint.setMovementMethod(TouchLinkMovementMethod.getInstance());
    }

    /**
     * Shows, at most once per holder, a popup above the dial describing the current offset.
     * Nothing is shown if the activity is null or finishing, if there is no recommendation, or if
     * the dial is centred.
     */
    public void showVoiceAlignmentHint(Activity activity)
    {
        if (activity == null || activity.isFinishing())
        {
            return;
        }
        if (moodEditVolumePart_dpv_voiceAlignmentProgress == null)
        {
            return;
        }
        if (isShowVoiceAlignmentHint)
        {
            return;
        }
        isShowVoiceAlignmentHint = true;

        int progress = moodEditVolumePart_dpv_voiceAlignmentProgress.getProgress();
        int voiceAlignmentSteadyProgress = moodEditVolumePart_dpv_voiceAlignmentProgress.getMax() / 2;

        if (mRecommendVoiceAlignmentProgress == Integer.MIN_VALUE || progress == voiceAlignmentSteadyProgress)
        {
            return;
        }

        int finalProgress = progress - voiceAlignmentSteadyProgress;
        // Example: 50 ms per step and the dial 2 steps past the centre gives the delay text with
        // 100; 2 steps before it gives the hurry text with 100.
        String hintString = activity.getString(finalProgress > 0 ? R.string.mood_edit_voice_alignment_delay_hint :
                        R.string.mood_edit_voice_alignment_hurry_hint,
                Math.abs(finalProgress * mEachVoiceAlignmentDialsMilliSeconds));

        PopupHint.make(PopupConfig.Type.LightAbove, activity,
                moodEditVolumePart_dpv_voiceAlignmentProgress, hintString).show(5000L);
    }

    /**
     * INVISIBLE rather than GONE, so hiding the times does not shift the surrounding layout.
     */
    public void showOrHideTime(boolean show)
    {
        if (moodEditVolumePart_tv_start_time != null)
        {
            moodEditVolumePart_tv_start_time.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
        if (moodEditVolumePart_tv_end_time != null)
        {
            moodEditVolumePart_tv_end_time.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * While value is true, the root layout is asked to disable all touch events, which covers the
     * guide overlay period.
     */
    public void isInGuide(boolean value)
    {
        if (moodEditVolumePart_ll_intercept_root != null)
        {
            moodEditVolumePart_ll_intercept_root.setDisableAllTouchEvent(value);
        }
    }

    @Override
    public View getRootView()
    {
        return mRootView;
    }

    /**
     * Only records the hidden state; the views themselves are left unchanged.
     */
    @Override
    public void rootViewHide()
    {
        isHide = true;
    }

    /**
     * Touch forwarding to mListener starts here; until this call the root has no touch listener
     * from this class.
     */
    @Override
    public void onWillAdd()
    {
        if (moodEditVolumePart_ll_intercept_root != null)
        {
            moodEditVolumePart_ll_intercept_root.setListener(mTouchEventLinearLayoutListener);
        }
    }

    /**
     * Clears the root's touch listener so nothing reaches mListener after removal.
     */
    @Override
    public void onWillRemove()
    {
        if (moodEditVolumePart_ll_intercept_root != null)
        {
            moodEditVolumePart_ll_intercept_root.setListener(null);
        }
    }

    /**
     * Callbacks the owner implements. Long-click methods return the value that the adapters or the
     * title long-click listener receive, and the two touch methods answer for the root layout
     * through mTouchEventLinearLayoutListener.
     */
    public interface MoodEditVolumeListener
    {
        void onToneClicked(MoodEditToneType moodEditToneType);

        boolean onTuneLongClicked(MoodEditToneType moodEditToneType);

        void onShowExperienceTip();

        void onDismissExperienceTip();

        void onReverberationClicked(MoodEditReverberationType moodEditTuneReverb);

        boolean onReverberationLongClicked(MoodEditReverberationType moodEditTuneReverb);

        void onEQClicked(MoodEditEqualizerType equalizerType);

        boolean onEQLongClicked(MoodEditEqualizerType equalizerType);

        void onDeNoiseClicked(MoodEditDeNoiseType deNoiseType);

        boolean onDeNoiseLongClicked(MoodEditDeNoiseType deNoiseType);

        void onDeEsserClicked(MoodEditDeEsserType deNoiseType);

        boolean onDeEsserLongClicked(MoodEditDeEsserType deNoiseType);

        void onDestinationVoiceVolumeSelected(int progress);

        void onSourceVoiceVolumeSelected(int progress);

        void onMusicVolumeSelected(int progress);

        void onVoiceAlignmentChanged(int progress);

        void onEditVolumeConfirmClicked();

        void processTitleBarY(int y);

        boolean shouldProcessTouchEvent(TouchEventLinearLayout viewGroup, int y);

        /**
         * Its int result is passed back unchanged to the root layout; without a listener the
         * layout gets 0.
         */
        int processTouchEvent(TouchEventLinearLayout viewGroup, int y);
    }

    /**
     * Reports the music volume on every drag update and again at the end, so the listener can
     * receive the same value more than once.
     */
    private final MoodSeekBar.OnSeekListener mMusicVolumeListener = new MoodSeekBar.OnSimpleSeekListener()
    {
        @Override
        public void onSeeking(int progress)
        {
            if (mListener != null)
            {
                mListener.onMusicVolumeSelected(progress);
            }
        }

        @Override
        public void onSeekEnd(int progress)
        {
            if (mListener != null)
            {
                mListener.onMusicVolumeSelected(progress);
            }
        }
    };

    /**
     * Same repeat-reporting pattern for the destination voice volume.
     */
    private final MoodSeekBar.OnSeekListener mDestinationVoiceVolumeListener = new MoodSeekBar.OnSimpleSeekListener()
    {
        @Override
        public void onSeeking(int progress)
        {
            if (mListener != null)
            {
                mListener.onDestinationVoiceVolumeSelected(progress);
            }
        }

        @Override
        public void onSeekEnd(int progress)
        {
            if (mListener != null)
            {
                mListener.onDestinationVoiceVolumeSelected(progress);
            }
        }
    };

    /**
     * Same pattern for the source voice volume; it is attached only when the source row is shown.
     */
    private final MoodSeekBar.OnSeekListener mSourceVoiceVolumeListener = new MoodSeekBar.OnSimpleSeekListener()
    {
        @Override
        public void onSeeking(int progress)
        {
            if (mListener != null)
            {
                mListener.onSourceVoiceVolumeSelected(progress);
            }
        }

        @Override
        public void onSeekEnd(int progress)
        {
            if (mListener != null)
            {
                mListener.onSourceVoiceVolumeSelected(progress);
            }
        }
    };

    /**
     * While the dial is dragged, only the hint text is updated; the listener hears of the new
     * alignment once, when the touch ends.
     */
    private final DialsProgressView.OnSeekListener mVoiceAlignmentListener = new DialsProgressView.OnSeekListener()
    {
        @Override
        public void onTouchStart(int progress)
        {
            updateVoiceAlignmentHint(progress);
        }

        @Override
        public void onTouching(int progress)
        {
            updateVoiceAlignmentHint(progress);
        }

        @Override
        public void onTouchEnd(int progress)
        {
            updateVoiceAlignmentHint(progress);
            if (mListener != null)
            {
                mListener.onVoiceAlignmentChanged(progress);
            }
        }
    };

    /**
     * Dispatches by view id between the confirm button and the de-esser switch; views with any
     * other id are ignored.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener()
    {
        @Override
        public void onBaseClick(View v)
        {
            if (v.getId() == R.id.moodEditVolumePart_iv_confirm)
            {
                if (mListener != null)
                {
                    mListener.onEditVolumeConfirmClicked();
                }
            } else if (v.getId() == R.id.moodEditVolumePart_sv_dental_sounds)
            {
                // The switch's current on/off state picks which of the two de-esser types is
                // reported; nothing is sent unless deEsserTypes holds exactly two entries.
                if (mListener != null)
                {
                    boolean checkStatus = moodEditVolumePart_sv_dental_sounds.isSwitchOn();
                    if (deEsserTypes != null && deEsserTypes.length == 2)
                    {
                        if (checkStatus)
                        {
                            mListener.onDeEsserClicked(deEsserTypes[0]);
                        } else
                        {
                            mListener.onDeEsserClicked(deEsserTypes[1]);
                        }
                    }
                }
            }
        }
    };

    /**
     * Steps the dial by one position per tap: the hurry button decreases it down to 0, and every
     * other view using this listener (the delay button) increases it up to the dial's max.
     * Example: max 20 and progress 20, a delay tap changes nothing and sends no callback.
     */
    private final View.OnClickListener mVoiceAlignmentClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.moodEditVolumePart_iv_voiceAlignmentHurry)
            {
                int progress = moodEditVolumePart_dpv_voiceAlignmentProgress.getProgress();
                if (progress > 0)
                {
                    progress--;
                    moodEditVolumePart_dpv_voiceAlignmentProgress.setProgress(progress);
                    updateVoiceAlignmentHint(progress);
                    if (mListener != null)
                    {
                        mListener.onVoiceAlignmentChanged(progress);
                    }
                }
            } else
            {
                int progress = moodEditVolumePart_dpv_voiceAlignmentProgress.getProgress();
                if (progress < moodEditVolumePart_dpv_voiceAlignmentProgress.getMax())
                {
                    progress++;
                    moodEditVolumePart_dpv_voiceAlignmentProgress.setProgress(progress);
                    updateVoiceAlignmentHint(progress);
                    if (mListener != null)
                    {
                        mListener.onVoiceAlignmentChanged(progress);
                    }
                }
            }
        }
    };

    /**
     * Bridges the root layout's intercept and touch calls to mListener, answering false and 0 when
     * no listener is set.
     */
    private final TouchEventLinearLayout.TouchEventLinearLayoutListener mTouchEventLinearLayoutListener = new TouchEventLinearLayout.TouchEventLinearLayoutListener()
    {
        @Override
        public boolean shouldInterceptTouchEvent(TouchEventLinearLayout viewGroup, int y)
        {
            if (mListener != null)
            {
                return mListener.shouldProcessTouchEvent(viewGroup, y);
            }
            return false;
        }

        @Override
        public int processTouchEvent(TouchEventLinearLayout viewGroup, int y)
        {
            if (mListener != null)
            {
                return mListener.processTouchEvent(viewGroup, y);
            }
            return 0;
        }
    };
}
