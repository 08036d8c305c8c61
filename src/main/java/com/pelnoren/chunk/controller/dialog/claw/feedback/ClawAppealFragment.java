/*
 * Builds the appeal form, where the user picks one game record and one question type and writes a
 * description, then passes all three to a listener. Three flags record which of these parts are
 * filled in. Each change to them goes through changeConfirmStyle, which colours the confirm button
 * as active only when all three are set. The confirm click checks the live record, type and text
 * again, so the button colour is only a hint. setData touches views and the adapter created in
 * onViewCreated, so it must run after that.
 */
package com.pelnoren.chunk.controller.dialog.claw.feedback;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.edittext.ScrollViewEditText;
import com.pelnoren.chunk.controller.adapter.claw.dialog.AppealGameRecordAdapter;
import com.pelnoren.chunk.model.claw.ClawDollAppealRecordEntity;
import com.pelnoren.party.R;

import java.util.List;
import java.util.Locale;

public class ClawAppealFragment extends BaseFragment {
    private RelativeLayout rlGameRecord;
    private BaseTextView tvGameTime, tvGameRecord, tvNoGameRecord;
    private RelativeLayout rlGameRecordView;
    private RecyclerView gameRecordRecyclerView;
    private LinearLayout llAppealTypes;
    private ScrollViewEditText scrollEditText;
    private BaseTextView tvEditCountTip;
    private BaseTextView tvSure;

    private AppealFragmentListener mListener;
    /**
     * Each flag tracks one part of the form: a record is chosen, a type is chosen, and the
     * description is non-empty. Handlers set the flag first and then pass the new values to
     * changeConfirmStyle.
     */
    private boolean hasAppealRecord = false, hasAppealType = false, hasDefineDesc = false;
    private AppealGameRecordAdapter mAppealGameRecordAdapter;
    /**
     * One holder per QuestionType, in enum order, so a type tap can refresh the selected state of
     * every button.
     */
    private ClawAppealQuestionHolder[] mTypeHolders;
    private ClawDollAppealRecordEntity mAppealRecord;
    /**
     * Null means no type is selected; tapping the selected type again sets it back to null.
     */
    private QuestionType mSelectingType;

    /**
     * Tracks whether the record list panel is open; showGameRecord reads it to decide whether to
     * open or close.
     */
    private boolean isOpenGameRecord = false;

    public ClawAppealFragment() {

    }

    public ClawAppealFragment setListener(AppealFragmentListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Opens the panel only when asked to open and it is closed; every other call closes it. A
     * second open request from the header therefore works as a toggle. The arrow icon shows the
     * fold image while open and the open image while closed.
     */
    private void showGameRecord(boolean isShow){
        if (isShow && !isOpenGameRecord) {
            isOpenGameRecord = true;
            rlGameRecordView.setVisibility(View.VISIBLE);
            tvGameRecord.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(rlGameRecordView.getContext(), R.drawable.c_public_fold_logo_gray), null);
        } else {
            isOpenGameRecord = false;
            rlGameRecordView.setVisibility(View.GONE);
            tvGameRecord.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(rlGameRecordView.getContext(), R.drawable.c_public_open_logo_gray), null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_claw_appeal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        // A tap on the blank root area closes the record panel and lets the listener hide the
        // keyboard.
        findViewById(R.id.rootView).setOnClickListener(mOnBaseClickListener);

        rlGameRecord = (RelativeLayout) findViewById(R.id.rlGameRecord);
        tvGameTime = (BaseTextView) findViewById(R.id.tvGameTime);
        tvGameRecord = (BaseTextView) findViewById(R.id.tvGameRecord);
        tvNoGameRecord = (BaseTextView) findViewById(R.id.tvNoGameRecord);
        rlGameRecordView = (RelativeLayout) findViewById(R.id.rlGameRecordView);
        // A tap anywhere in the opened panel's container, outside a record row, closes it.
        rlGameRecordView.setOnClickListener(mOnBaseClickListener);

        gameRecordRecyclerView = (RecyclerView) findViewById(R.id.gameRecordRecyclerView);
        gameRecordRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAppealGameRecordAdapter = new AppealGameRecordAdapter();
        mAppealGameRecordAdapter.setListener(new AppealGameRecordAdapter.AppealGameRecordListener() {
            @Override
            public void onSelectGameRecord(ClawDollAppealRecordEntity entity) {
                // Uses a reference comparison, so picking the record that is already chosen only
                // closes the panel.
                if (mAppealRecord != entity) {
                    mAppealRecord = entity;
                    tvGameTime.setText(TimeFormat.getTime(String.valueOf(entity.getCreatedAt()), TimeFormat.Pattern.MM_dd_HH_mm_ss));
                    tvGameRecord.setText(entity.getAwardName());
                    tvGameRecord.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.c_public_open_logo_gray), null);
                    // Only the first pick turns the record flag on; later picks replace the record
                    // while the flag stays true.
                    if (!hasAppealRecord) {
                        hasAppealRecord = true;
                        changeConfirmStyle(true, hasAppealType, hasDefineDesc);
                    }
                }
                showGameRecord(false);
            }
        });
        gameRecordRecyclerView.setAdapter(mAppealGameRecordAdapter);

        llAppealTypes = (LinearLayout) findViewById(R.id.llAppealTypes);
        // Tapping the selected type again clears it, so at most one type is selected at any time.
        ClawAppealQuestionHolder.ClawFeedbackQuestionListener feedbackQuestionListener = type -> {
            if (mSelectingType != type) {
                mSelectingType = type;
                // Updates all holders so the previous choice loses its highlight. mTypeHolders is
                // filled below, before any tap can reach this listener.
                for (ClawAppealQuestionHolder holder : mTypeHolders) {
                    holder.setSelected(mSelectingType == holder.getMType());
                }

                if (!hasAppealType) {
                    hasAppealType = true;
                    changeConfirmStyle(hasAppealRecord, true, hasDefineDesc);
                }
            } else {
                mSelectingType = null;
                for (ClawAppealQuestionHolder holder : mTypeHolders) {
                    holder.setSelected(mSelectingType == holder.getMType());
                }

                hasAppealType = false;
                changeConfirmStyle(hasAppealRecord, false, hasDefineDesc);
            }
        };

        QuestionType[] types = QuestionType.values();
        mTypeHolders = new ClawAppealQuestionHolder[types.length];
        LinearLayout tmpLayout = null;
        // Packs the buttons two per row: a new horizontal row starts when none exists or the
        // current one holds two. With six types, i = 0 and 2 and 4 each open a row, giving three
        // full rows.
        for (int i = 0, count = 0; i < types.length; i++) {
            if (tmpLayout == null || count > 1) {
                tmpLayout = new LinearLayout(context);
                tmpLayout.setOrientation(LinearLayout.HORIZONTAL);
                llAppealTypes.addView(tmpLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                count = 0;
            }
            mTypeHolders[i] = new ClawAppealQuestionHolder(tmpLayout, types[i], false, feedbackQuestionListener);
            // Zero width with weight 1 splits each row into equal halves.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            tmpLayout.addView(mTypeHolders[i].getMRoot(), lp);
            count ++;
        }
        if (tmpLayout != null) {
            // With an odd number of types the last row holds a single button. A weighted empty
            // Space fills the other half so that button stays half width.
            if (types.length % 2 == 1) {
                Space space = new Space(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                lp.weight = 1;
                tmpLayout.addView(space, lp);
            }
        }

        scrollEditText = (ScrollViewEditText) findViewById(R.id.scrollEditText);
        tvEditCountTip = (BaseTextView) findViewById(R.id.tvEditCountTip);

        // The counter shows the current length against 200, for example "37/200" after 37
        // characters. Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        tvEditCountTip.setText(String.format(Locale.ENGLISH, "%d/%d", 0, 200));
        scrollEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text counts, including text made only of spaces. The submit check
                // uses TextUtils.isEmpty and accepts it as well.
                hasDefineDesc = s.length() > 0;
                changeConfirmStyle(hasAppealRecord, hasAppealType, hasDefineDesc);
                tvEditCountTip.setText(String.format(Locale.ENGLISH, "%d/%d", s.length(), 200));
            }
        });

        tvSure = (BaseTextView) findViewById(R.id.tvSure);
        tvSure.setOnClickListener(mOnBaseClickListener);
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Reads the listener once so the null check and the calls below use the same
            // reference.
            AppealFragmentListener listener = mListener;
            int id = v.getId();
            if (id == R.id.rlGameRecord) {
                showGameRecord(true);
            } else if (id == R.id.tvSure) {
                Editable editable = scrollEditText.getText();
                // Submits only when a listener, record, type and non-empty text are all present;
                // otherwise the tap does nothing, whatever colour the button shows.
                if (listener != null && mAppealRecord != null && mSelectingType != null && !TextUtils.isEmpty(editable)) {
                    // Sends the record's round id, the type's string id and the raw text without
                    // trimming.
                    listener.appeal(mAppealRecord.getRoundId(), mSelectingType.id, editable.toString());
                }
            } else if (id == R.id.rlGameRecordView) {
                if (rlGameRecordView.getVisibility() == View.VISIBLE) {
                    showGameRecord(false);
                }
            } else if (id == R.id.rootView) {
                // Closes an open panel first, then always tells the listener about the tap.
                if (rlGameRecordView.getVisibility() == View.VISIBLE) {
                    showGameRecord(false);
                }
                if (listener != null) {
                    listener.onRootSpaceClicked();
                }
            }
        }
    };

    /**
     * Takes the three states as arguments; callers pass the fields after updating the one that
     * changed. Orange with white text means all three are present; grey with grey text covers
     * every other combination.
     */
    private void changeConfirmStyle(boolean hasAppealRecord, boolean hasAppealType, boolean hasDefineDesc) {
        boolean isValidate = hasAppealRecord && hasAppealType && hasDefineDesc;
        if (isValidate) {
            tvSure.setBackgroundResource(R.drawable.shape_solid_ff8e43_stroke_none_radius_15);
            tvSure.setTextColor(ContextCompat.getColor(tvSure.getContext(), R.color.white));
        } else {
            tvSure.setBackgroundResource(R.drawable.shape_solid_e5e5e5_stroke_none_radius_15);
            tvSure.setTextColor(ContextCompat.getColor(tvSure.getContext(), R.color.color_999999));
        }
    }

    /**
     * Null and empty lists are treated alike. The header loses its click listener, so the record
     * list cannot open, and only the no-record text is shown.
     */
    public void setData(List<ClawDollAppealRecordEntity> data) {
        if (CollectionUtils.isEmpty(data)) {
            rlGameRecord.setOnClickListener(null);
            tvGameTime.setVisibility(View.GONE);
            tvGameRecord.setVisibility(View.GONE);
            tvNoGameRecord.setVisibility(View.VISIBLE);
        } else {
            rlGameRecord.setOnClickListener(mOnBaseClickListener);
            // The adapter gets the whole list; the header below is filled from its first entry.
            mAppealGameRecordAdapter.setData(data);
            tvGameTime.setVisibility(View.VISIBLE);
            tvGameRecord.setVisibility(View.VISIBLE);
            tvNoGameRecord.setVisibility(View.GONE);
            ClawDollAppealRecordEntity recordEntity = data.get(0);
            tvGameTime.setText(TimeFormat.getTime(String.valueOf(recordEntity.getCreatedAt()), TimeFormat.Pattern.MM_dd_HH_mm_ss));
            tvGameRecord.setText(recordEntity.getAwardName());
            tvGameRecord.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(tvGameRecord.getContext(), R.drawable.c_public_open_logo_gray), null);
            // Preselects the first record and turns on its flag, so the user only has to pick a
            // type and write text.
            mAppealRecord = recordEntity;
            hasAppealRecord = true;
        }
    }

    /**
     * appeal receives the round id, the QuestionType id and the description; onRootSpaceClicked
     * fires on every tap on the blank root area.
     */
    public interface AppealFragmentListener {
        void appeal(int roundId, String type, String question);

        void onRootSpaceClicked();
    }

    /**
     * Each constant pairs the string id sent with an appeal and a string resource for its label.
     * Declaration order sets button order, two per row.
     */
    public enum QuestionType {
        APPEAL_1("WrongResult", R.string.claw_appeal_content_1),
        APPEAL_2("MachineNoRelease", R.string.claw_appeal_content_2),
        APPEAL_3("MachineNoDown", R.string.claw_appeal_content_3),
        APPEAL_4("CantControl", R.string.claw_appeal_content_4),
        APPEAL_5("NoVideo", R.string.claw_appeal_content_5),
        APPEAL_6("Other", R.string.claw_appeal_content_6);

        public final String id;
        public final int strId;
        QuestionType(String id, @StringRes int strId) {
            this.id = id;
            this.strId = strId;
        }
    }
}
