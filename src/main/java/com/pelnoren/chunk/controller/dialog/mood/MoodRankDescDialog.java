/*
 * Shows a cancellable, centered dialog that describes one mood ranking type, including the ranking
 * period rounded to whole days. The factory sets the activity, rank type and default period on a
 * new instance. When the view is created, the rank type picks one of five stored period getters
 * and one format string. The period in seconds is rounded to days and written into the hint text.
 * Tapping the confirm view, pressing back or touching outside closes the dialog.
 */
package com.pelnoren.chunk.controller.dialog.mood;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.party.R;

public class MoodRankDescDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {
    private static final String TAG = "MoodRankDescDialog";

    /**
     * Rank type compared against the MoodRankTabEnum values in onViewCreated; when null, the
     * dialog dismisses itself as soon as its view is created.
     */
    private String mRankType;
    /**
     * Default period passed to whichever period getter matches the rank type; the value that
     * getter returns is read as seconds by transformDay.
     */
    private long mRankDefaultPeriodTime;

    /**
     * Sets the fields directly on the new instance, so it must be used before the dialog is shown,
     * because onViewCreated reads them.
     */
    public static MoodRankDescDialog makeDialog(FragmentActivity activity, String rankType, long rankDefaultPeriodTime) {
        MoodRankDescDialog fragment = new MoodRankDescDialog();
        fragment.setDependentActivity(activity);
        fragment.mRankType = rankType;
        fragment.mRankDefaultPeriodTime = rankDefaultPeriodTime;
        return fragment;
    }

    @Nullable
    @Override
    protected View onInflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.mood_rank_desc_dialog_layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tvSure).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                MoodRankDescDialog.this.dismiss();
            }
        });
        BaseTextView tvHint = (BaseTextView) view.findViewById(R.id.tvMoodRankTypeHint);
        Activity activity = provideActivity();
        // This check comes after the confirm listener is attached; a missing or finishing
        // activity, or a null rank type, closes the dialog without filling the hint.
        if(null == activity || activity.isFinishing() || null == mRankType) {
            dismiss();
            return;
        }
        XMLSPHelperExtend helperAppInstance = HelperUtils.getHelperAppInstance();
        // The branches differ only in their period getter and format string; a rank type matching
        // none of the five leaves the hint as inflated from the layout.
        if(TextUtils.equals(mRankType, MoodConfig.MoodRankTabEnum.PARTY.rankType)) {
            long dayTime = helperAppInstance.getMoodRankPartyPeriodTime(mRankDefaultPeriodTime);
            String descText = activity.getString(R.string.mood_rank_party_desc_3, transformDay(dayTime));
            tvHint.setText(descText);
        } else if(TextUtils.equals(mRankType, MoodConfig.MoodRankTabEnum.REGION.rankType)) {
            long dayTime = helperAppInstance.getMoodRankRegionPeriodTime(mRankDefaultPeriodTime);
            String descText = activity.getString(R.string.mood_rank_region_desc_3, transformDay(dayTime));
            tvHint.setText(descText);
        } else if(TextUtils.equals(mRankType, MoodConfig.MoodRankTabEnum.CHORUS.rankType)) {
            long dayTime = helperAppInstance.getMoodRankChorusPeriodTime(mRankDefaultPeriodTime);
            String descText = activity.getString(R.string.mood_rank_chorus_desc_3, transformDay(dayTime));
            tvHint.setText(descText);
        } else if(TextUtils.equals(mRankType, MoodConfig.MoodRankTabEnum.MV.rankType)) {
            long dayTime = helperAppInstance.getMoodRankMvPeriodTime(mRankDefaultPeriodTime);
            String descText = activity.getString(R.string.mood_rank_mv_desc_3, transformDay(dayTime));
            tvHint.setText(descText);
        } else if(TextUtils.equals(mRankType, MoodConfig.MoodRankTabEnum.PLAY.rankType)) {
            long dayTime = helperAppInstance.getMoodRankPlayPeriodTime(mRankDefaultPeriodTime);
            String descText = activity.getString(R.string.mood_rank_play_desc_3, transformDay(dayTime));
            tvHint.setText(descText);
        }
    }

    private int transformDay(long time) {
        // For example, 129600 seconds gives 1.5f, which Math.round turns into 2, and 43200 seconds
        // gives 0.5f, which rounds to 1.
        return Math.round(time * 1.0f / (24 * 60 * 60)); //秒数换算成天数并四舍五入：零点几天会变成1天或0天
    }

    @Override
    protected void onDialogCreated(@NonNull Dialog dialog) {
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Passes 40dp converted to pixels, wrap-content height and centered gravity to the base
        // class's window sizing.
        setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(40), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    public int providePriority() {
        // Fixed priority reported to DialogHint through AutoPriorityProvider.
        return 200;
    }

    @Override
    protected String provideTag() {
        return TAG;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoard;
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return STYLE_NO_FRAME;
    }
}
