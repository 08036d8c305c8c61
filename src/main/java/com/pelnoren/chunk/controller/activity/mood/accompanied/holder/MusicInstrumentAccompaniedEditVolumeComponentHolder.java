/*
 * Drives an editing panel for an accompanied recording: voice and music volume sliders, a
 * voice-alignment dial with hurry and delay buttons, selectable lists of tone, reverberation,
 * equalizer and noise-reduction options, and a de-esser switch. The constructor inflates the
 * layout, wires the controls to listener fields and measures the panel once to derive the height
 * its touch layout reports. updateVolumes then loads current values and option arrays, and the
 * smaller update methods change one selection afterwards. User input leaves only through
 * MusicInstrumentAccompaniedEditVolumeListener, each call skipped when that listener is null.
 * onWillAdd and onWillRemove bracket the time the touch layout forwards its events.
 */
package com.pelnoren.chunk.controller.activity.mood.accompanied.holder;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.DialsProgressView;
import com.pelnoren.chunk.app.widget.MoodSeekBar;
import com.pelnoren.chunk.app.widget.SwitchView;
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
 * Exposes its inflated root through MoodEditComponentHolder, so the owner adds and removes the
 * view and calls the onWillAdd and onWillRemove hooks around that.
 */
public class MusicInstrumentAccompaniedEditVolumeComponentHolder implements MoodEditComponentHolder {

    /**
     * Set to true by the first updateVolumes call and never reset in this class.
     */
    private boolean isShown = false;
    /**
     * Fixed at construction and may be null; every forwarding callback below checks it first and
     * then does nothing or returns a neutral value.
     */
    private final MusicInstrumentAccompaniedEditVolumeListener mListener;
    private final ImageView musicInstrumentAccompaniedEditVolumePart_iv_confirm;
    private final ImageView musicInstrumentAccompaniedEditVolumePart_iv_voiceAlignmentHurry;
    private final ImageView musicInstrumentAccompaniedEditVolumePart_iv_voiceAlignmentDelay;
    private final DialsProgressView musicInstrumentAccompaniedEditVolumePart_dpv_voiceAlignmentProgress;
    private final TextView musicInstrumentAccompaniedEditVolumePart_tv_voiceAlignmentHint;
    private final MoodSeekBar musicInstrumentAccompaniedEditVolumePart_msb_voiceVolume;
    private final MoodSeekBar musicInstrumentAccompaniedEditVolumePart_msb_musicVolume;
    private final RecyclerView musicInstrumentAccompaniedEditVolumePart_rv_reverberation;
    private final RecyclerView musicInstrumentAccompaniedEditVolumePart_rv_equalizer;
    private final TouchEventLinearLayout musicInstrumentAccompaniedEditVolumePart_ll_intercept_root;
    private final RecyclerView musicInstrumentAccompaniedEditVolumePart_rv_tone;
    private final BaseTextView musicInstrumentAccompaniedEditVolumePart_tv_start_time;
    private final BaseTextView musicInstrumentAccompaniedEditVolumePart_tv_end_time;
    private final RecyclerView musicInstrumentAccompaniedEditVolumePart_rv_noise_reduction;
    private final SwitchView musicInstrumentAccompaniedEditVolumePart_sv_dental_sounds;
    private final TextView musicInstrumentAccompaniedEditVolumePart_tv_dental_sounds_title;

    private final MoodEditSingTuneEffectsAdapter mEffectsAdapter;
    private final MoodEditSingTuneReverberationsAdapter mReverberationsAdapter;
    private final MoodEditSingEqualizerAdapter mEqualizerAdapter;
    private final MoodEditDeNoiseAdapter mMoodDeNoiseAdapter;

    /**
     * The option arrays last passed to updateVolumes, compared by reference so an adapter is only
     * reconfigured when a different array object arrives.
     */
    private MoodEditToneType[] tones;
    private MoodEditReverberationType[] reverberations;
    private MoodEditEqualizerType[] equalizers;
    private MoodEditDeNoiseType[] deNoiseTypes;
    /**
     * The dental-sound switch and its long press read this array and act only when it holds
     * exactly two entries.
     */
    private MoodEditDeEsserType[] deEsserTypes;

    /**
     * Whether the selected tone and the selected reverberation are VIP types; the experience tip
     * is dismissed only when both are false.
     */
    private boolean isToneVip = false;
    private boolean isReverberationVip = false;

    public MusicInstrumentAccompaniedEditVolumeComponentHolder(ViewGroup parent, MusicInstrumentAccompaniedEditVolumeListener listener, int screenHeight) {
        mListener = listener;
        // attachToRoot is false, so the view is built against the parent's layout params but not
        // added; the owner adds it via getRootView.
        mRootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.part_music_instrument_accompanied_edit_volume, parent, false);
        musicInstrumentAccompaniedEditVolumePart_ll_intercept_root = mRootView.findViewById(R.id.musicInstrumentAccompaniedEditVolumePart_ll_intercept_root);
        musicInstrumentAccompaniedEditVolumePart_iv_confirm = mRootView.findViewById(R.id.musicInstrumentAccompaniedEditVolumePart_iv_confirm);
        musicInstrumentAccompaniedEditVolumePart_iv_voiceAlignmentHurry = mRootView.findViewById(R.id.musicInstrumentAccompaniedEditVolumePart_iv_voiceAlignmentHurry);
        musicInstrumentAccompaniedEditVolumePart_iv_voiceAlignmentDelay = mRootView.findViewById(R.id.musicInstrumentAccompaniedEditVolumePart_iv_voiceAlignmentDelay);
        musicInstrumentAccompaniedEditVolumePart_dpv_voiceAlignmentProgress = mRootView.findViewById(R.id.musicInstrumentAccompaniedEditVolumePart_dpv_voiceAlignmentProgress);
        musicInstrumentAccompaniedEditVolumePart_tv_voiceAlignmentHint = mRootView.findViewById(R.id.musicInstrumentAccompaniedEditVolumePart_tv_voiceAlignmentHint);
        musicInstrumentAccompaniedEditVolumePart_msb_voiceVolume = mRootView.findViewById(R.id.musicInstrumentAccompaniedEditVolumePart_msb_voiceVolume);
        musicInstrumentAccompaniedEditVolumePart_msb_musicVolume = mRootView.findViewById(R.id.musicInstrumentAccompaniedEditVolumePart_msb_musicVolume);
        musicInstrumentAccompaniedEditVolumePart_rv_reverberation = mRootView.findViewById(R.id.musicInstrumentAccompaniedEditVolumePart_rv_reverberation);
        musicInstrumentAccompaniedEditVolumePart_rv_equalizer = mRootView.findViewById(R.id.musicInstrumentAccompaniedEditVolumePart_rv_equalizer);
        musicInstrumentAccompaniedEditVolumePart_rv_tone = mRootView.findViewById(R.id.musicInstrumentAccompaniedEditVolumePart_rv_tone);
        musicInstrumentAccompaniedEditVolumePart_tv_start_time = mRootView.findViewById(R.id.musicInstrumentAccompaniedEditVolumePart_tv_start_time);
        musicInstrumentAccompaniedEditVolumePart_tv_end_time = mRootView.findViewById(R.id.musicInstrumentAccompaniedEditVolumePart_tv_end_time);
        musicInstrumentAccompaniedEditVolumePart_rv_noise_reduction = mRootView.findViewById(R.id.musicInstrumentAccompaniedEditVolumePart_rv_noise_reduction);
        musicInstrumentAccompaniedEditVolumePart_sv_dental_sounds = mRootView.findViewById(R.id.musicInstrumentAccompaniedEditVolumePart_sv_dental_sounds);
        musicInstrumentAccompaniedEditVolumePart_tv_dental_sounds_title = mRootView.findViewById(R.id.musicInstrumentAccompaniedEditVolumePart_tv_dental_sounds_title);

        // The listener fields used here are declared below the constructor, but Java runs field
        // initializers before the constructor body, so they are already non-null at this point.
        musicInstrumentAccompaniedEditVolumePart_sv_dental_sounds.setOnClickListener(mClickListener);
        musicInstrumentAccompaniedEditVolumePart_msb_voiceVolume.setSeekListener(mVoiceVolumeListener);
        musicInstrumentAccompaniedEditVolumePart_msb_musicVolume.setSeekListener(mMusicVolumeListener);
        musicInstrumentAccompaniedEditVolumePart_iv_confirm.setOnClickListener(mClickListener);
        musicInstrumentAccompaniedEditVolumePart_iv_voiceAlignmentHurry.setOnClickListener(mVoiceAlignmentClickListener);
        musicInstrumentAccompaniedEditVolumePart_iv_voiceAlignmentDelay.setOnClickListener(mVoiceAlignmentClickListener);
        musicInstrumentAccompaniedEditVolumePart_dpv_voiceAlignmentProgress.setSeekListener(mVoiceAlignmentListener);
        // A long press on the switch title reports the entry for the switch's current state, index
        // 1 when on and index 0 when off, which is the opposite pairing from a tap on the switch
        // itself.
        musicInstrumentAccompaniedEditVolumePart_tv_dental_sounds_title.setOnLongClickListener(new OnBaseLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    final boolean switchOn = musicInstrumentAccompaniedEditVolumePart_sv_dental_sounds.isSwitchOn();
                    // With a missing array or any length other than two, nothing is reported and
                    // only the base listener's result is returned.
                    if (deEsserTypes != null && deEsserTypes.length == 2) {
                        if (switchOn) {
                            mListener.onDeEsserLongClicked(deEsserTypes[1]);
                        } else {
                            mListener.onDeEsserLongClicked(deEsserTypes[0]);
                        }
                    }
                }
                // The press is not marked consumed by this code; the result is whatever
                // OnBaseLongClickListener returns.
                return super.onLongClick(v);
            }
        });
        // Removing the item animator makes selection changes rebind rows at once instead of
        // running RecyclerView's default change animation.
        musicInstrumentAccompaniedEditVolumePart_rv_reverberation.setItemAnimator(null);
        musicInstrumentAccompaniedEditVolumePart_rv_equalizer.setItemAnimator(null);
        musicInstrumentAccompaniedEditVolumePart_rv_tone.setItemAnimator(null);
        musicInstrumentAccompaniedEditVolumePart_rv_noise_reduction.setItemAnimator(null);

        // The adapters are created empty; their data, selection and click listener arrive later
        // through setRequiredParameters in updateVolumes.
        mEffectsAdapter = new MoodEditSingTuneEffectsAdapter();
        mReverberationsAdapter = new MoodEditSingTuneReverberationsAdapter();
        mEqualizerAdapter = new MoodEditSingEqualizerAdapter();
        mMoodDeNoiseAdapter = new MoodEditDeNoiseAdapter();

        // The listener removes itself on the first layout pass in which the root has a positive
        // height and does nothing else.
        musicInstrumentAccompaniedEditVolumePart_ll_intercept_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (musicInstrumentAccompaniedEditVolumePart_ll_intercept_root.getHeight() > 0) {
                    musicInstrumentAccompaniedEditVolumePart_ll_intercept_root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // Lay out once up front so the height is known before the view is attached
        musicInstrumentAccompaniedEditVolumePart_ll_intercept_root.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Laid out at its measured size from the origin, so getHeight below returns the content's
        // full natural height, since the height spec was UNSPECIFIED.
        musicInstrumentAccompaniedEditVolumePart_ll_intercept_root.layout(0, 0, musicInstrumentAccompaniedEditVolumePart_ll_intercept_root.getMeasuredWidth(), musicInstrumentAccompaniedEditVolumePart_ll_intercept_root.getMeasuredHeight());
        // The title bar is placed at 80% of the screen height less 71 dp; for example with
        // screenHeight 2000 and dip2px(71) returning 213, titleBarY is (int)(1600 - 213) = 1387.
        final int titleBarY = (int) (screenHeight * 0.8f - DipPxConversion.dip2px(71));
        // The related height is how far the panel reaches past the title bar line; continuing the
        // example with a measured height of 1800 it is 1800 - 1387 = 413, and it goes negative
        // when the panel is shorter than titleBarY.
        musicInstrumentAccompaniedEditVolumePart_ll_intercept_root.setRelatedHeight(musicInstrumentAccompaniedEditVolumePart_ll_intercept_root.getHeight() - titleBarY);
    }

    /**
     * Must be called before the panel is usable: it fills the sliders and dial, configures the
     * adapters and switch when new arrays arrive, and resets scroll positions; tone and
     * reverberation must be non-null because their VIP flags are read.
     */
    public void updateVolumes(
            final MoodEditToneType[] tones,
            final MoodEditToneType tone,
            final MoodEditReverberationType[] reverberations,
            final MoodEditReverberationType reverberation,
            final MoodEditEqualizerType[] equalizers,
            final MoodEditEqualizerType equalizer,
            final MoodEditDeNoiseType[] deNoiseTypes,
            final MoodEditDeNoiseType deNoiseType,
            final MoodEditDeEsserType[] deEsserTypes,
            final MoodEditDeEsserType deEsserType,
            final int voiceVolumeProgress,
            final int voiceVolumeMax,
            final int musicVolumeProgress,
            final int musicVolumeMax,
            final int voiceAlignmentProgress,
            final int voiceAlignmentMin,
            final int voiceAlignmentMax,
            final int eachVoiceAlignmentDialsMilliSeconds) {
        if (!isShown) {
            isShown = true;
        }
        // Clears the flag set by rootViewHide, marking the panel as visible again.
        isHide = false;

        this.isToneVip = tone.isVipType;
        this.isReverberationVip = reverberation.isVipType;

        // Stored before updateVoiceAlignmentHint runs, because the hint multiplies the dial offset
        // by this value.
        mEachVoiceAlignmentDialsMilliSeconds = eachVoiceAlignmentDialsMilliSeconds;
        musicInstrumentAccompaniedEditVolumePart_msb_voiceVolume.setMax(voiceVolumeMax);
        musicInstrumentAccompaniedEditVolumePart_msb_voiceVolume.setProgress(voiceVolumeProgress);
        musicInstrumentAccompaniedEditVolumePart_msb_musicVolume.setMax(musicVolumeMax);
        musicInstrumentAccompaniedEditVolumePart_msb_musicVolume.setProgress(musicVolumeProgress);
        // The dial's max must be set before the hint is computed, since updateVoiceAlignmentHint
        // derives the middle position from getMax.
        musicInstrumentAccompaniedEditVolumePart_dpv_voiceAlignmentProgress.setMax(voiceAlignmentMax);
        musicInstrumentAccompaniedEditVolumePart_dpv_voiceAlignmentProgress.setProgress(voiceAlignmentProgress);

        updateVoiceAlignmentHint(voiceAlignmentProgress);

        // Reference comparison: passing the same array object again skips setup, so a changed
        // selection with an unchanged array must come through updateTone and its siblings instead;
        // two null arrays also compare equal, leaving the adapter unconfigured.
        if (this.tones != tones) {
            this.tones = tones;
            if (mEffectsAdapter != null && musicInstrumentAccompaniedEditVolumePart_rv_tone != null) {
                // The adapter gets the selected item, whether tuning is enabled and a listener
                // that routes clicks and long presses to mListener, returning false for long
                // presses when there is none.
                mEffectsAdapter.setRequiredParameters(musicInstrumentAccompaniedEditVolumePart_rv_tone.getContext(), this.tones, tone, TuneParametersModule.hasTuneEnable(), new MoodEditSingTuneEffectsAdapter.Listener() {
                    @Override
                    public void onTuneClicked(MoodEditToneType type) {
                        if (mListener != null) {
                            mListener.onToneClicked(type);
                        }
                    }

                    @Override
                    public boolean onTuneLongClicked(MoodEditToneType type) {
                        if (mListener != null) {
                            // The listener's boolean goes back to the adapter, which decides with
                            // it whether the long press was handled.
                            return mListener.onTuneLongClicked(type);
                        }
                        return false;
                    }
                });
                musicInstrumentAccompaniedEditVolumePart_rv_tone.setAdapter(mEffectsAdapter);
            }
        }

        if (this.reverberations != reverberations) {
            this.reverberations = reverberations;
            if (mReverberationsAdapter != null && musicInstrumentAccompaniedEditVolumePart_rv_reverberation != null) {
                mReverberationsAdapter.setRequiredParameters(musicInstrumentAccompaniedEditVolumePart_rv_reverberation.getContext(), this.reverberations, reverberation, TuneParametersModule.hasTuneEnable(), new MoodEditSingTuneReverberationsAdapter.Listener() {
                    @Override
                    public void onReverberationClicked(MoodEditReverberationType type) {
                        if (mListener != null) {
                            mListener.onReverberationClicked(type);
                        }
                    }

                    @Override
                    public boolean onReverberationLongClicked(MoodEditReverberationType type) {
                        if (mListener != null) {
                            return mListener.onReverberationLongClicked(type);
                        }
                        return false;
                    }
                });
                musicInstrumentAccompaniedEditVolumePart_rv_reverberation.setAdapter(mReverberationsAdapter);
            }
        }

        if (this.equalizers != equalizers) {
            this.equalizers = equalizers;
            if (mEqualizerAdapter != null && musicInstrumentAccompaniedEditVolumePart_rv_equalizer != null) {
                mEqualizerAdapter.setRequiredParameters(musicInstrumentAccompaniedEditVolumePart_rv_equalizer.getContext(), this.equalizers, equalizer, TuneParametersModule.hasTuneEnable(), new MoodEditSingEqualizerAdapter.Listener() {
                    @Override
                    public void onEqualizerClicked(MoodEditEqualizerType type) {
                        if (mListener != null) {
                            mListener.onEQClicked(type);
                        }
                    }

                    @Override
                    public boolean onEqualizerLongClicked(MoodEditEqualizerType type) {
                        if (mListener != null) {
                            return mListener.onEqualizerLongClicked(type);
                        }
                        return false;
                    }
                });
                musicInstrumentAccompaniedEditVolumePart_rv_equalizer.setAdapter(mEqualizerAdapter);
            }
        }

        if (this.deNoiseTypes != deNoiseTypes) {
            this.deNoiseTypes = deNoiseTypes;
            if (mMoodDeNoiseAdapter != null && musicInstrumentAccompaniedEditVolumePart_rv_noise_reduction != null) {
                mMoodDeNoiseAdapter.setRequiredParameters(musicInstrumentAccompaniedEditVolumePart_rv_noise_reduction.getContext(), this.deNoiseTypes, deNoiseType, TuneParametersModule.hasTuneEnable(), new MoodEditDeNoiseAdapter.Listener() {
                    @Override
                    public void onDeNoiseClicked(MoodEditDeNoiseType type) {
                        if (mListener != null) {
                            mListener.onDeNoiseClicked(type);
                        }
                    }

                    @Override
                    public boolean onDeNoiseLongClicked(MoodEditDeNoiseType type) {
                        if (mListener != null) {
                            return mListener.onDeNoiseLongClicked(type);
                        }
                        return false;
                    }
                });
                musicInstrumentAccompaniedEditVolumePart_rv_noise_reduction.setAdapter(mMoodDeNoiseAdapter);
            }
        }
        // The switch is on unless the given de-esser type's engine id is a close type; deEsserType
        // must be non-null whenever a new array object arrives.
        if (this.deEsserTypes != deEsserTypes) {
            this.deEsserTypes = deEsserTypes;
            musicInstrumentAccompaniedEditVolumePart_sv_dental_sounds.setSwitchOn(!MoodEditDeEsserType.isCloseType(deEsserType.engineId));
        }


        // Runs on every call, even when no adapter was reconfigured, so each list shows its
        // selected item after the panel is reloaded.
        if (musicInstrumentAccompaniedEditVolumePart_rv_tone != null && mEffectsAdapter != null) {
            musicInstrumentAccompaniedEditVolumePart_rv_tone.scrollToPosition(mEffectsAdapter.provideSelectedPosition());
        }
        if (musicInstrumentAccompaniedEditVolumePart_rv_reverberation != null && mReverberationsAdapter != null) {
            musicInstrumentAccompaniedEditVolumePart_rv_reverberation.scrollToPosition(mReverberationsAdapter.provideSelectedPosition());
        }
        if (musicInstrumentAccompaniedEditVolumePart_rv_equalizer != null && mEqualizerAdapter != null) {
            musicInstrumentAccompaniedEditVolumePart_rv_equalizer.scrollToPosition(mEqualizerAdapter.provideSelectedPosition());
        }
        if (musicInstrumentAccompaniedEditVolumePart_rv_noise_reduction != null && mMoodDeNoiseAdapter != null) {
            musicInstrumentAccompaniedEditVolumePart_rv_noise_reduction.scrollToPosition(mMoodDeNoiseAdapter.provideSelectedPosition());
        }
        // The playback time labels start hidden each time values are loaded; the owner reveals
        // them through showOrHideTime.
        showOrHideTime(false);
        if (musicInstrumentAccompaniedEditVolumePart_ll_intercept_root != null) {
            // Returns the touch layout to its top so each reload starts from the first controls.
            musicInstrumentAccompaniedEditVolumePart_ll_intercept_root.scrollToTop();
        }
    }


    /**
     * Marks the tone selected in the list and shows the experience tip for a VIP tone; a null type
     * is ignored, and without a listener the VIP flag is left unchanged.
     */
    public void updateTone(MoodEditToneType type) {
        if (type != null) {
            if (mListener != null) {
                if (type.isVipType) {
                    isToneVip = true;
                    mListener.onShowExperienceTip();
                } else {
                    isToneVip = false;
                    // The tip stays up while the other choice is still VIP; for example with a VIP
                    // reverberation, switching tone to a free type sets isToneVip false but keeps
                    // the tip shown.
                    if (!isReverberationVip) {
                        mListener.onDismissExperienceTip();
                    }
                }
            }
            if (mEffectsAdapter != null) {
                mEffectsAdapter.updateSelecting(type);
            }
        }
    }

    /**
     * Mirror of updateTone for reverberation, sharing the same tip, so the tip is dismissed only
     * after both selections are non-VIP.
     */
    public void updateReverberation(MoodEditReverberationType type) {
        if (type != null) {
            if (mListener != null) {
                if (type.isVipType) {
                    isReverberationVip = true;
                    mListener.onShowExperienceTip();
                } else {
                    isReverberationVip = false;
                    if (!isToneVip) {
                        mListener.onDismissExperienceTip();
                    }
                }
            }
            if (mReverberationsAdapter != null) {
                mReverberationsAdapter.updateSelecting(type);
            }
        }
    }

    /**
     * Negative progress is shown as zero; the value is formatted as given, without the division
     * updateVideoSbMaxProgress applies.
     */
    public void updateVideoProgress(int progress) {
        if (musicInstrumentAccompaniedEditVolumePart_tv_start_time != null) {
            musicInstrumentAccompaniedEditVolumePart_tv_start_time.setText(TimeFormat.formatDuration(Math.max(progress, 0)));
        }
    }

    public void updateVideoSbMaxProgress(int progress) {
        if (musicInstrumentAccompaniedEditVolumePart_tv_end_time != null) {
            // The max arrives 1000 times finer than the value formatted here and is truncated by
            // integer division, for example 185999 becomes 185.
            musicInstrumentAccompaniedEditVolumePart_tv_end_time.setText(TimeFormat.formatDuration(progress / 1000));
        }
    }

    // The middle of the dial means aligned; each step away from it is mEachVoiceAlignmentDialsMilliSeconds
    private void updateVoiceAlignmentHint(int progress) {
        // Integer division puts the middle at the lower of two centre steps for an odd max, for
        // example max 21 gives middle 10.
        final int middleProgress = musicInstrumentAccompaniedEditVolumePart_dpv_voiceAlignmentProgress.getMax() / 2;
        if (progress == middleProgress) {
            musicInstrumentAccompaniedEditVolumePart_tv_voiceAlignmentHint.setText(R.string.music_instrument_accompanied_edit_music_instrument_alignment_hint);
        } else {
            final Context context = musicInstrumentAccompaniedEditVolumePart_tv_voiceAlignmentHint.getContext();
            if (context != null) {
                final Resources resources = context.getResources();
                if (resources != null) {
                    // A positive offset picks the delay hint and a negative one the hurry hint,
                    // both given the absolute offset in milliseconds; for example with max 20,
                    // middle 10 and 20 ms per step, progress 13 gives delay 60 and progress 7
                    // gives hurry 60.
                    final String hintString = resources.getString(progress - middleProgress > 0 ? R.string.music_instrument_accompanied_edit_music_instrument_alignment_delay_hint
                            : R.string.music_instrument_accompanied_edit_music_instrument_alignment_hurry_hint, Math.abs((progress - middleProgress) * mEachVoiceAlignmentDialsMilliSeconds));
                    musicInstrumentAccompaniedEditVolumePart_tv_voiceAlignmentHint.setText(hintString);
                }
            }
        }
    }

    public void showOrHideTime(boolean b) {
        if (musicInstrumentAccompaniedEditVolumePart_tv_start_time != null) {
            // INVISIBLE rather than GONE keeps the labels' space, so hiding them does not shift
            // the surrounding layout.
            musicInstrumentAccompaniedEditVolumePart_tv_start_time.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        }
        if (musicInstrumentAccompaniedEditVolumePart_tv_end_time != null) {
            musicInstrumentAccompaniedEditVolumePart_tv_end_time.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Only moves the list selection; unlike updateTone it does not touch the experience tip.
     */
    public void updateEQ(MoodEditEqualizerType type) {
        if (mEqualizerAdapter != null) {
            mEqualizerAdapter.updateSelecting(type);
        }
    }


    public void updateDeNoise(MoodEditDeNoiseType type) {
        if (mMoodDeNoiseAdapter != null) {
            mMoodDeNoiseAdapter.updateSelecting(type);
        }
    }

    public void updateDeEsser(MoodEditDeEsserType type) {
        if (musicInstrumentAccompaniedEditVolumePart_sv_dental_sounds != null) {
            // type must be non-null; the switch state follows the same close-type rule used in
            // updateVolumes.
            musicInstrumentAccompaniedEditVolumePart_sv_dental_sounds.setSwitchOn(!MoodEditDeEsserType.isCloseType(type.engineId));
        }
    }

    /**
     * While a guide is shown the touch layout ignores all touch events, and passing false restores
     * them.
     */
    public void isInGuide(boolean inGuide) {
        if (musicInstrumentAccompaniedEditVolumePart_ll_intercept_root != null) {
            musicInstrumentAccompaniedEditVolumePart_ll_intercept_root.setDisableAllTouchEvent(inGuide);
        }
    }

    /**
     * Both the ongoing and the final seek report the same volume callback, so the listener sees
     * every intermediate value as well as the last one.
     */
    private final MoodSeekBar.OnSeekListener mVoiceVolumeListener = new MoodSeekBar.OnSimpleSeekListener() {
        @Override
        public void onSeeking(int progress) {
            if (mListener != null) {
                mListener.onVoiceVolumeSelected(progress);
            }
        }

        @Override
        public void onSeekEnd(int progress) {
            if (mListener != null) {
                mListener.onVoiceVolumeSelected(progress);
            }
        }
    };
    private final MoodSeekBar.OnSeekListener mMusicVolumeListener = new MoodSeekBar.OnSimpleSeekListener() {
        @Override
        public void onSeeking(int progress) {
            if (mListener != null) {
                mListener.onMusicVolumeSelected(progress);
            }
        }

        @Override
        public void onSeekEnd(int progress) {
            if (mListener != null) {
                mListener.onMusicVolumeSelected(progress);
            }
        }
    };

    /**
     * Milliseconds one dial step stands for, copied from updateVolumes; it is zero before that
     * call, so any hint shown earlier reports 0 ms.
     */
    private int mEachVoiceAlignmentDialsMilliSeconds;
    /**
     * The hint follows the finger through every touch phase, but the listener is told the new
     * alignment only once, at touch end.
     */
    private final DialsProgressView.OnSeekListener mVoiceAlignmentListener = new DialsProgressView.OnSeekListener() {
        @Override
        public void onTouchStart(int progress) {
            updateVoiceAlignmentHint(progress);
        }

        @Override
        public void onTouching(int progress) {
            updateVoiceAlignmentHint(progress);
        }

        @Override
        public void onTouchEnd(int progress) {
            updateVoiceAlignmentHint(progress);
            if (mListener != null) {
                mListener.onVoiceAlignmentChanged(progress);
            }
        }
    };
    /**
     * Shared by the confirm button and the dental-sound switch, told apart by view id; other ids
     * fall through with no effect.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.musicInstrumentAccompaniedEditVolumePart_iv_confirm) {
                if (mListener != null) {
                    mListener.onEditVolumeConfirmClicked();
                }
            } else if (v.getId() == R.id.musicInstrumentAccompaniedEditVolumePart_sv_dental_sounds) {
                if (mListener != null) {
                    final boolean switchOn = musicInstrumentAccompaniedEditVolumePart_sv_dental_sounds.isSwitchOn();
                    // Reports entry 0 when the switch reads on and entry 1 when it reads off, and
                    // only for a two-entry array.
                    if (deEsserTypes != null && deEsserTypes.length == 2) {
                        if (switchOn) {
                            mListener.onDeEsserClicked(deEsserTypes[0]);
                        } else {
                            mListener.onDeEsserClicked(deEsserTypes[1]);
                        }
                    }
                }
            }
        }
    };
    /**
     * Each tap moves the dial one step, refreshes the hint and notifies the listener at once;
     * hurry stops at 0 and any other view, here the delay button, stops at the dial's max.
     */
    private final View.OnClickListener mVoiceAlignmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.musicInstrumentAccompaniedEditVolumePart_iv_voiceAlignmentHurry) {
                final int progress = musicInstrumentAccompaniedEditVolumePart_dpv_voiceAlignmentProgress.getProgress();
                // At progress 0 a hurry tap is ignored entirely, with no hint update and no
                // callback.
                if (progress > 0) {
                    final int value = progress - 1;
                    musicInstrumentAccompaniedEditVolumePart_dpv_voiceAlignmentProgress.setProgress(value);
                    updateVoiceAlignmentHint(value);
                    if (mListener != null) {
                        mListener.onVoiceAlignmentChanged(value);
                    }
                }
            } else {
                final int progress = musicInstrumentAccompaniedEditVolumePart_dpv_voiceAlignmentProgress.getProgress();
                if (progress < musicInstrumentAccompaniedEditVolumePart_dpv_voiceAlignmentProgress.getMax()) {
                    final int value = progress + 1;
                    musicInstrumentAccompaniedEditVolumePart_dpv_voiceAlignmentProgress.setProgress(value);
                    updateVoiceAlignmentHint(value);
                    if (mListener != null) {
                        mListener.onVoiceAlignmentChanged(value);
                    }
                }
            }
        }
    };

    private final View mRootView;
    /**
     * Set true by rootViewHide and false again by updateVolumes.
     */
    private volatile boolean isHide = false;

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void rootViewHide() {
        isHide = true;
    }


    /**
     * Touch forwarding is attached only while the panel is being added and cleared in
     * onWillRemove, so a detached panel does not call into mListener.
     */
    @Override
    public void onWillAdd() {
        if (musicInstrumentAccompaniedEditVolumePart_ll_intercept_root != null) {
            musicInstrumentAccompaniedEditVolumePart_ll_intercept_root.setListener(mTouchEventLinearLayoutListener);
        }
    }

    @Override
    public void onWillRemove() {
        if (musicInstrumentAccompaniedEditVolumePart_ll_intercept_root != null) {
            musicInstrumentAccompaniedEditVolumePart_ll_intercept_root.setListener(null);
        }
    }

    /**
     * Forwards both decisions to mListener; without it the layout is told not to intercept and a
     * value of 0 is returned.
     */
    private final TouchEventLinearLayout.TouchEventLinearLayoutListener mTouchEventLinearLayoutListener = new TouchEventLinearLayout.TouchEventLinearLayoutListener() {
        @Override
        public boolean shouldInterceptTouchEvent(TouchEventLinearLayout intercept, int action) {
            if (mListener != null) {
                return mListener.shouldProcessTouchEvent(intercept, action);
            }
            return false;
        }

        @Override
        public int processTouchEvent(TouchEventLinearLayout intercept, int y) {
            if (mListener != null) {
                return mListener.processTouchEvent(intercept, y);
            }
            return 0;
        }
    };

    /**
     * Receives every user action from the panel; long-press callbacks return whether the press was
     * handled, and the two touch methods decide interception and compute the value returned to the
     * touch layout.
     */
    public interface MusicInstrumentAccompaniedEditVolumeListener {

        void onToneClicked(MoodEditToneType tone);

        boolean onTuneLongClicked(MoodEditToneType tone);

        void onReverberationClicked(MoodEditReverberationType reverberation);

        boolean onReverberationLongClicked(MoodEditReverberationType reverberation);

        void onEQClicked(MoodEditEqualizerType equalizer);

        boolean onEqualizerLongClicked(MoodEditEqualizerType equalizerType);

        void onDeNoiseClicked(MoodEditDeNoiseType deNoiseType);

        boolean onDeNoiseLongClicked(MoodEditDeNoiseType deNoiseType);

        /**
         * Receives one of the two entries of the array last passed to updateVolumes, chosen from
         * the switch's on state.
         */
        void onDeEsserClicked(MoodEditDeEsserType deEsserType);

        boolean onDeEsserLongClicked(MoodEditDeEsserType deEsserType);

        void onMusicVolumeSelected(int volume);

        void onVoiceVolumeSelected(int volume);

        /**
         * Receives a dial position between 0 and the dial's max, with the middle meaning aligned.
         */
        void onVoiceAlignmentChanged(int alignment);

        void onEditVolumeConfirmClicked();

        /**
         * Called when the newly selected tone or reverberation is VIP; the dismiss call comes only
         * when neither one is.
         */
        void onShowExperienceTip();

        void onDismissExperienceTip();

        void processTitleBarY(int titleBarY);

        /**
         * The returned int is handed back unchanged to the TouchEventLinearLayout that asked.
         */
        int processTouchEvent(TouchEventLinearLayout intercept, int y);

        boolean shouldProcessTouchEvent(TouchEventLinearLayout intercept, int action);
    }


}
