/*
 * Shows the compressor's parameters as sliders plus an on/off switch, reading and writing effect 0
 * in the audio engine. Rows of PreviewData.compressorParams decide how many sliders exist. Each
 * slider is started from the engine's current value, and every user change is written straight
 * back.
 */
package com.pelnoren.audioengine.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.audioengine.R;
import com.pelnoren.audioengine.model.PreviewData;
import com.pelnoren.audioengine.widget.SwitchButton;
import com.pelnoren.audioengine.widget.TuningSeekBar;

public class CompressorFragment extends BaseFragment implements TuningSeekBar.OnSeekBarProgressChangedListener{
    private TuningSeekBar[] tuningSeekBar;
    /**
     * Set in initData and used as the loop bound in initViews, so initData must run first.
     */
    int paramCount = 0;

    /**
     * Kept across view re-creation, so later onCreateView calls return the already built view
     * instead of inflating again.
     */
    private View rootView = null;
    private SwitchButton switchCompat = null;

    public static Fragment newInstance() {
        return new CompressorFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container the fragment shows no view.
        if (container == null) {
            return null;
        }

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.effect_param_layout, container, false);
            // The base class is called only on first inflation, after rootView is assigned.
            super.onCreateView(inflater, container, savedInstanceState);

            return rootView;
        }

        return rootView;
    }

    @Override
    public void initData() {
        // One slider per row of the table.
        paramCount = PreviewData.compressorParams.length;
        tuningSeekBar = new TuningSeekBar[paramCount];
    }

    @Override
    public void initViews() {
        LinearLayout linearLayout = rootView.findViewById(R.id.linearLayout);
        for(int i = 0; i < paramCount; i ++) {
            // Column 1 is passed as given, while columns 2 and 3 go through Float.parseFloat and
            // must hold numeric text or a NumberFormatException is thrown. The start value comes
            // from engine slot i+1.
            tuningSeekBar[i] = new TuningSeekBar(getActivity(),
                                                 PreviewData.compressorParams[i][1],
                                                 Float.parseFloat(PreviewData.compressorParams[i][2]),
                                                 Float.parseFloat(PreviewData.compressorParams[i][3]),
                                                 AudioEngine.instance().singEngine().tuneGetEffectValue(0, i+1));// 第0个是开关
            // Slider i stores engine slot i+1; for example the first slider is slot 1.
            tuningSeekBar[i].setTag(i + 1);
            tuningSeekBar[i].setOnSeekBarProgressChanged(this);
            linearLayout.addView(tuningSeekBar[i]);
        }

        switchCompat = rootView.findViewById(R.id.switchCompat);
    }

    @Override
    public void initViewsData() {
        // Slot 0 counts as on for any value above 0. It is set before the listener is attached, so
        // restoring it writes nothing back.
        switchCompat.setChecked(AudioEngine.instance().singEngine().tuneGetEffectValue(0, 0) > 0);
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The switch stores only 1.0 or 0.0 in slot 0.
                if(b) {
                    AudioEngine.instance().singEngine().tuneSetEffectValue(0, 0, 1.0f);    // 第0个是开关
                } else {
                    AudioEngine.instance().singEngine().tuneSetEffectValue(0, 0, 0.0f);
                }
            }
        });
    }

    @Override
    public void onProgressChanged(int seekbarId, float value) {
        // The value is written unchanged to effect 0 at the given slot.
        AudioEngine.instance().singEngine().tuneSetEffectValue(0, seekbarId, value);
    }
}
