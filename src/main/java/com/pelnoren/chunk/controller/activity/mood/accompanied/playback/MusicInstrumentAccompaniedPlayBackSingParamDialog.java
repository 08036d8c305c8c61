/*
 * A full-screen, bottom-anchored dialog fragment that lists the settings of an accompanied sing:
 * one text row per instrument, four toning rows and an elevator value. The views are looked up
 * once when the content is inflated. setSingParam stores the entity and appends rows to the two
 * linear layouts, so it needs those views and an attached activity, or nothing is shown. A
 * listener learns when the view is created, either at that moment or inside setDialogListener if
 * it is registered later, so a caller can wait for that signal before calling setSingParam. A
 * click that reaches the root view dismisses the dialog.
 */
package com.pelnoren.chunk.controller.activity.mood.accompanied.playback;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.mood.accompanied.NotationInstrumentEntity;
import com.pelnoren.chunk.model.mood.accompanied.NotationSingParamEntity;
import com.pelnoren.chunk.model.mood.accompanied.NotationToningEntity;
import com.pelnoren.chunk.model.mood.edit.MoodEditReverberationType;
import com.pelnoren.chunk.model.mood.edit.MoodEditToneType;
import com.pelnoren.party.R;

public class MusicInstrumentAccompaniedPlayBackSingParamDialog extends BaseDialogFragmentBizarreTypeDialog {

    /**
     * Containers that bindData and bindToning append generated rows to; they are never cleared
     * here.
     */
    private LinearLayout instrumentLayout,
            toningLayout;

    private BaseTextView elevatorValueTv;

    private NotationSingParamEntity singParamEntity;

    /**
     * Set in onViewCreated so that setDialogListener can notify a listener registered after the
     * view already exists.
     */
    private boolean isCreated = false;
    /**
     * Top margin in pixels between stacked rows; it stays 0 until onInflateView reads it.
     */
    private int paddingNormal;

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container){
        View view = inflater.inflate(R.layout.instrument_accompanied_play_back_sing_param, container, false);
        // Read before any row is built, because buildInstrumentTextView uses it for every row
        // after the first.
        paddingNormal = getResources().getDimensionPixelOffset(R.dimen.padding_normal);
        initView(view);
        return view;
    }

    @Override
    protected String provideTag(){
        return this.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applied here, after the base class has created the dialog and its window; MATCH_PARENT
        // on both axes with bottom gravity and zero margins makes the dialog cover the whole
        // screen.
        Dialog dialog = getDialog();
        if(dialog != null) {
            Window window = dialog.getWindow();
            if(window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                if(layoutParams != null) {
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.gravity = Gravity.BOTTOM;
                    layoutParams.horizontalMargin = 0.0F;
                    layoutParams.verticalMargin = 0.0F;
                    window.setAttributes(layoutParams);
                }
            }
        }
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        supportStatusBar(true, false);
        isCreated = true;
        // Covers a listener that was set before the view existed; a listener set later is notified
        // by setDialogListener instead.
        if(mListener != null)
            mListener.onDialogCreated();
    }

    private void initView(View view){

        instrumentLayout = view.findViewById(R.id.instrument_layout);
        toningLayout = view.findViewById(R.id.toning_layout);
        elevatorValueTv = view.findViewById(R.id.elevator_value_tv);

        // Only clicks that reach the root view dismiss the dialog; a child view that handles its
        // own clicks does not.
        view.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Returns null when the fragment has no context, and callers skip the row in that case. The
     * first row gets no top margin and each later row gets paddingNormal, so a list of three rows
     * has gaps of 0, padding and padding.
     */
    private BaseTextView buildInstrumentTextView(boolean isFirst){
        Context context = getContext();
        if(context != null) {
            BaseTextView textView = new BaseTextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, isFirst ? 0 : paddingNormal, 0, 0);

            textView.setTextColor(ContextCompat.getColor(context, R.color.yc_white_50));
            // COMPLEX_UNIT_PX is used because getDimensionPixelSize has already converted the
            // dimension to pixels; an SP unit here would scale it a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_smaller));
            textView.setLayoutParams(params);
            return textView;
        }
        return null;
    }

    /**
     * Binds at once, so the layouts must already exist, which onDialogCreated signals. A second
     * call appends new rows below the old ones rather than replacing them.
     */
    public void setSingParam(NotationSingParamEntity singParamEntity) {
        this.singParamEntity = singParamEntity;
        bindData();
    }

    /**
     * Does nothing when the entity is null or the fragment has no activity, because the resource
     * strings come from the activity.
     */
    private void bindData(){
        if(singParamEntity == null)
            return;
        FragmentActivity activity = getActivity();
        if(activity != null){
            Resources resources = activity.getResources();
            NotationInstrumentEntity[] instruments = singParamEntity.getInstruments();
            if(!CollectionUtils.isEmpty(instruments)) {
                for (int i = 0; i < instruments.length; i++) {
                    NotationInstrumentEntity instrument = instruments[i];
                    if(instrument != null){
                        // isFirst follows the array index, so if slot 0 is null, the first row
                        // that is shown still gets a top margin.
                        BaseTextView textView = buildInstrumentTextView(i == 0);
                        if(textView != null) {
                            int speed = instrument.getSpeed();
                            // A positive speed selects the four-argument format that shows the
                            // speed; for example, a speed of 0 or -1 falls to the three-argument
                            // format without it.
                            if(speed > 0) {
                                textView.setText(resources.getString(R.string.mood_record_music_instrument_accompanied_play_back_instrument_value,
                                        instrument.getInstrumentName(),
                                        instrument.getTimbreName(),
                                        instrument.getFingeringName(),
                                        instrument.getSpeed()));
                            }else{
                                textView.setText(resources.getString(R.string.mood_record_music_instrument_accompanied_play_back_instrument_value2,
                                        instrument.getInstrumentName(),
                                        instrument.getTimbreName(),
                                        instrument.getFingeringName()));
                            }
                            instrumentLayout.addView(textView);
                        }
                    }
                }
            }
            // When toning is present it always yields four rows in a fixed order: tone,
            // reverberation, voice volume and audio volume. Only the tone row has no top margin.
            NotationToningEntity toning = singParamEntity.getToning();
            if(toning != null) {
                // Timbre and reverberation names are passed through the MoodEditToneType and
                // MoodEditReverberationType lookups to get display text; the volumes are formatted
                // directly.
                bindToning(resources.getString(R.string.mood_record_music_instrument_accompanied_play_back_toning_timbreId,
                        MoodEditToneType.findToneText(resources, toning.getTimbreName())), true);
                bindToning(resources.getString(R.string.mood_record_music_instrument_accompanied_play_back_toning_reverberationId,
                        MoodEditReverberationType.findReverberationText(resources, toning.getReverberationName())), false);
                bindToning(resources.getString(R.string.mood_record_music_instrument_accompanied_play_back_toning_voiceVolume, toning.getVoiceVolume()), false);
                bindToning(resources.getString(R.string.mood_record_music_instrument_accompanied_play_back_toning_audioVolume, toning.getAudioVolume()), false);
            }
            // Set whether or not any instruments or toning exist.
            elevatorValueTv.setText(String.valueOf(singParamEntity.getElevator()));
        }
    }

    /**
     * Adds one styled row to toningLayout; the row is skipped silently when
     * buildInstrumentTextView returns null.
     */
    private void bindToning(String value, boolean isFirst){
        BaseTextView textView = buildInstrumentTextView(isFirst);
        if(textView != null) {
            textView.setText(value);
            toningLayout.addView(textView);
        }
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF;
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return STYLE_NO_FRAME;
    }

    private ISingParamListener mListener;

    /**
     * Replaces any earlier listener. If the view already exists, it fires onDialogCreated
     * immediately so that a late listener still gets the signal.
     */
    public void setDialogListener(ISingParamListener listener){
        this.mListener = listener;

        if(isCreated && mListener != null)
            mListener.onDialogCreated();
    }

    /**
     * The single callback that tells the caller the views exist and setSingParam can fill them.
     */
    public interface ISingParamListener{
        void onDialogCreated();
    }

}
