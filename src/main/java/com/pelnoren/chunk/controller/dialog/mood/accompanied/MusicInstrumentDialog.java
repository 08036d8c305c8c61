/*
 * Shows a bottom-anchored picker for one instrument's timbres, the fingerings of the chosen
 * timbre, and a speed selector for the chosen fingering. make stores the instrument and listener,
 * and onInflateView reads them to fill the timbre row. When the timbre adapter reports a
 * selection, the fingering row is filled, and when the fingering adapter reports a selection, the
 * speed text and speed view are updated. Clicks on timbres, fingerings and speeds go to the outer
 * listener along with the current instrument. Each dismissal records a behavior event.
 */
package com.pelnoren.chunk.controller.dialog.mood.accompanied;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.mood.record.SpeedView;
import com.pelnoren.chunk.controller.activity.mood.accompanied.MusicInstrumentFingeringItemDecoration;
import com.pelnoren.chunk.controller.adapter.mood.accompanied.MusicInstrumentDialogFingeringAdapter;
import com.pelnoren.chunk.controller.adapter.mood.accompanied.MusicInstrumentDialogTimbreAdapter;
import com.pelnoren.chunk.model.mood.accompanied.MusicFingeringEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicTimbreEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 音色指法选择弹窗
 */
public class MusicInstrumentDialog extends BaseDialogFragmentBizarreTypeDialog
        implements DialogHint.AutoPriorityProvider {

    /**
     * Assigns the instrument and listener straight onto the new instance, so they must be set here
     * before the view is inflated, since onInflateView reads both.
     */
    public static MusicInstrumentDialog make(FragmentActivity activity,
                                             MusicInstrumentEntity instrument,
                                             MusicInstrumentDialogListener listener) {
        MusicInstrumentDialog dialog = new MusicInstrumentDialog();
        dialog.setDependentActivity(activity);
        dialog.mInstrument = instrument;
        dialog.mListener = listener;
        return dialog;
    }

    /**
     * Bound in onInflateView; the adapter listeners below write to these views, so those callbacks
     * must not run before inflation.
     */
    private TextView musicInstrumentDialog_tv_title;
    private TextView musicInstrumentDialog_tv_speedText;
    private RecyclerView musicInstrumentDialog_rv_timbre;
    private RecyclerView musicInstrumentDialog_rv_fingerings;
    private SpeedView musicInstrumentDialog_v_speedView;

    @Override
    protected String provideTag() {
        return "MusicInstrumentDialog";
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return 2;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnimAndClipBoard;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        Resources resources = inflater.getContext().getResources();
        // Both colors are resolved before any list is filled, because the fingering-selected
        // callback reads them to tint the speed label.
        canChangeSpeedColor = resources.getColor(R.color.yc_white_80);
        cannnotChangeSpeedColor = resources.getColor(R.color.yc_20b);

        View view = inflater.inflate(R.layout.dialog_music_instrument, container, false);
        musicInstrumentDialog_tv_title = view.findViewById(R.id.musicInstrumentDialog_tv_title);
        musicInstrumentDialog_tv_speedText = view.findViewById(R.id.musicInstrumentDialog_tv_speedText);
        musicInstrumentDialog_rv_timbre = view.findViewById(R.id.musicInstrumentDialog_rv_timbre);
        // Both lists scroll horizontally and share one decoration class, given 25dp here and 5dp
        // for the fingering row, each converted to pixels.
        musicInstrumentDialog_rv_timbre.setLayoutManager(new LinearLayoutManager(musicInstrumentDialog_rv_timbre.getContext(), LinearLayoutManager.HORIZONTAL, false));
        musicInstrumentDialog_rv_timbre.addItemDecoration(new MusicInstrumentFingeringItemDecoration(4, DipPxConversion.dip2px(25.0F)));
        musicInstrumentDialog_rv_fingerings = view.findViewById(R.id.musicInstrumentDialog_rv_fingerings);
        musicInstrumentDialog_rv_fingerings.setLayoutManager(new LinearLayoutManager(musicInstrumentDialog_rv_fingerings.getContext(), LinearLayoutManager.HORIZONTAL, false));
        musicInstrumentDialog_rv_fingerings.addItemDecoration(new MusicInstrumentFingeringItemDecoration(4, DipPxConversion.dip2px(5.0F)));

        musicInstrumentDialog_v_speedView = view.findViewById(R.id.musicInstrumentDialog_v_speedView);
        // Only the chosen speed index is forwarded; with no listener set, the tap is ignored.
        musicInstrumentDialog_v_speedView.setSelectSpeedListener(speedIndex -> {
            if (mListener != null) {
                mListener.onMusicInstrumentFingeringSpeedClicked(speedIndex);
            }
        });

        // With no instrument, the title and both lists stay empty and no adapter is attached.
        if (mInstrument != null) {
            musicInstrumentDialog_tv_title.setText(mInstrument.getName());
            // The timbre adapter is created and attached only once, so a later inflation reuses it
            // rather than stacking a second adapter.
            if (mTimbreAdapter == null) {
                mTimbreAdapter = new MusicInstrumentDialogTimbreAdapter(mTimbreAdapterListener);
                musicInstrumentDialog_rv_timbre.setAdapter(mTimbreAdapter);
            }
            ArrayList<MusicTimbreEntity> timbres = mInstrument.getTimbres();
            MusicTimbreEntity selectedTimbre;
            // The list is handed to the adapter before the null check, so a null or empty timbre
            // list still reaches refresh.
            mTimbreAdapter.refresh(timbres);
            // Scrolls to the first selected timbre only; if entries 1 and 3 are both selected, the
            // loop stops at 1.
            if (timbres != null && timbres.size() > 0) {
                for (int i = 0; i < timbres.size(); i++) {
                    selectedTimbre = timbres.get(i);
                    if (selectedTimbre != null && selectedTimbre.isSelected()) {
                        musicInstrumentDialog_rv_timbre.scrollToPosition(i);
                        break;
                    }
                }
            }
        }
        return view;
    }

    /**
     * Once the dialog exists, its window is resized to full width and content height and pinned to
     * the bottom edge with no margins.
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

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);
        // Lets the back key and taps outside the window close the dialog, which also triggers
        // onDismiss.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Instrument and listener come from make; the two adapters are created lazily, the fingering
     * one only after a timbre is first selected.
     */
    private MusicInstrumentEntity mInstrument;
    private MusicInstrumentDialogListener mListener;
    private MusicInstrumentDialogTimbreAdapter mTimbreAdapter;
    private MusicInstrumentDialogFingeringAdapter mFingeringAdapter;

    /**
     * Handles timbre events: a click is forwarded with the instrument, and a selection fills the
     * fingering row for that timbre.
     */
    private final MusicInstrumentDialogTimbreAdapter.MusicInstrumentDialogTimbreAdapterListener mTimbreAdapterListener = new MusicInstrumentDialogTimbreAdapter.MusicInstrumentDialogTimbreAdapterListener() {
        @Override
        public void onTimbreClicked(MusicTimbreEntity model) {
            if (mListener != null) {
                mListener.onMusicInstrumentTimbreClicked(mInstrument, model);
            }
        }

        @Override
        public void onTimbreSelected(MusicTimbreEntity timbre) {
            if (mFingeringAdapter == null) {
                mFingeringAdapter = new MusicInstrumentDialogFingeringAdapter(mFingeringAdapterListener);
                musicInstrumentDialog_rv_fingerings.setAdapter(mFingeringAdapter);
            }
            // The timbre is dereferenced here, so a selection callback must never pass null.
            ArrayList<MusicFingeringEntity> fingerings = timbre.getFingerings();
            // The owning timbre is passed along with its fingerings so that fingering clicks can
            // report which timbre they belong to.
            mFingeringAdapter.refresh(timbre, fingerings);
            // As with timbres, scrolls to the first selected fingering and ignores any later
            // selected ones.
            if (fingerings != null && fingerings.size() > 0) {
                for (int i = 0; i < fingerings.size(); i++) {
                    MusicFingeringEntity fingering = fingerings.get(i);
                    if (fingering != null && fingering.isSelected()) {
                        musicInstrumentDialog_rv_fingerings.scrollToPosition(i);
                        break;
                    }
                }
            }

        }
    };

    /**
     * Handles fingering events: a click is forwarded with the instrument and timbre, and a
     * selection refreshes the speed controls.
     */
    private final MusicInstrumentDialogFingeringAdapter.MusicInstrumentDialogFingeringAdapterListener mFingeringAdapterListener = new MusicInstrumentDialogFingeringAdapter.MusicInstrumentDialogFingeringAdapterListener() {
        @Override
        public void onFingeringClicked(MusicTimbreEntity timbre, MusicFingeringEntity model) {
            if (mListener != null) {
                mListener.onMusicInstrumentFingeringClicked(mInstrument, timbre, model);
            }
        }

        @Override
        public void onFingeringSelected(MusicTimbreEntity timbre, MusicFingeringEntity fingering) {
            // The speed label turns light when the fingering allows speed changes and switches to
            // the other color when it does not.
            musicInstrumentDialog_tv_speedText.setTextColor(fingering.canChangeSpeed() ? canChangeSpeedColor : cannnotChangeSpeedColor);
            musicInstrumentDialog_v_speedView.setSpeedData(
                    fingering.getSpeed(),
                    fingering.getSelectingSpeedIndex(),
                    fingering.getSuggestSpeedIndex());
            // Clickability is read after setSpeedData, so the 1.0 or 0.2 alpha matches the data
            // just applied.
            musicInstrumentDialog_v_speedView.setAlpha(musicInstrumentDialog_v_speedView.isClickAble() ? 1.0F : 0.2F);
        }
    };


    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Logged on every dismissal, whether through a cancel or through a direct dismiss call.
        BehaviorManager.ins().singleEvent("switchMusicInstruments");
    }

    private int canChangeSpeedColor;
    private int cannnotChangeSpeedColor;

    @Override
    public int providePriority() {
        return 200;
    }

    /**
     * Callbacks to the host; the timbre and fingering callbacks carry the instrument from make.
     */
    public interface MusicInstrumentDialogListener {
        void onMusicInstrumentTimbreClicked(MusicInstrumentEntity instrument, MusicTimbreEntity timbre);

        void onMusicInstrumentFingeringClicked(MusicInstrumentEntity instrument, MusicTimbreEntity timbre, MusicFingeringEntity fingering);

        void onMusicInstrumentFingeringSpeedClicked(int speedIndex);
    }

}
