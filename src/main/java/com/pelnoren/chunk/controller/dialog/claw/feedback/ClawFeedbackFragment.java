/*
 * Shows a feedback form where the user picks one problem kind from a grid of QuestionType holders,
 * may type extra text, and confirms. onViewCreated builds the grid from the enum in declaration
 * order, two holders per horizontal row. It wires one shared selection callback that keeps
 * mSelectingType and every holder's selected state in step. The confirm click reads mSelectingType
 * and the edit text and hands the type id and the text to the FeedbackListener given to
 * setListener. Taps on the root area go to the same listener.
 */
package com.pelnoren.chunk.controller.dialog.claw.feedback;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.edittext.ScrollViewEditText;
import com.pelnoren.party.R;

import java.util.Locale;

public class ClawFeedbackFragment extends BaseFragment {

    /**
     * The type currently chosen, or null when none is chosen; the confirm button does nothing
     * while it is null.
     */
    private QuestionType mSelectingType;
    private FeedbackListener mListener;

    private LinearLayout llFeedbackTypes;
    private BaseTextView tvSure;
    private ScrollViewEditText scrollEditText;
    private BaseTextView tvEditCountTip;

    private ClawFeedbackQuestionHolder[] mTypeHolders;

    /**
     * Returns this so it can be chained; without a listener both confirm and root taps are
     * ignored.
     */
    public ClawFeedbackFragment setListener(FeedbackListener listener) {
        this.mListener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_claw_feed_back, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        // The root lookup is null-checked, so a layout without this id simply gets no outside-tap
        // handling.
        View rootView = view.findViewById(R.id.clawFeedbackFragment_rl_root);
        if (rootView != null) {
            rootView.setOnClickListener(mOnBaseClickListener);
        }

        llFeedbackTypes = (LinearLayout) findViewById(R.id.llFeedbackTypes);
        // The lambda parameter shadows the field of the same name, so this.mSelectingType is the
        // stored choice and the bare name is the tapped type. Tapping a new type selects it and
        // deselects all others, while tapping the already selected type clears the choice, so the
        // grid is a single choice that can be emptied.
        ClawFeedbackQuestionHolder.ClawFeedbackQuestionListener listener = mSelectingType -> {
            if (this.mSelectingType != mSelectingType) {
                this.mSelectingType = mSelectingType;
                for (ClawFeedbackQuestionHolder holder : mTypeHolders) {
                    holder.setSelected(this.mSelectingType == holder.getMType());
                }
                // The confirm button's background shows whether a submit can happen: one drawable
                // while a type is chosen, another once the choice is cleared.
                tvSure.setBackgroundResource(R.drawable.shape_solid_ff8e43_stroke_none_radius_15);
            } else {
                this.mSelectingType = null;
                for (ClawFeedbackQuestionHolder holder : mTypeHolders) {
                    holder.setSelected(this.mSelectingType == holder.getMType());
                }
                tvSure.setBackgroundResource(R.drawable.shape_solid_e5e5e5_stroke_none_radius_15);
            }
        };
        QuestionType[] types = QuestionType.values();
        mTypeHolders = new ClawFeedbackQuestionHolder[types.length];

        LinearLayout linearLayout = null;
        // count holds how many holders sit in the current row; a new row starts before the first
        // item and whenever the row already holds two, so the six enum values give three rows of
        // two.
        int count = 0;
        for (int i = 0, size = types.length; i < size; i++) {
            if (linearLayout == null || count > 1) {
                linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                llFeedbackTypes.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                count = 0;
            }
            mTypeHolders[i] = new ClawFeedbackQuestionHolder(linearLayout, types[i], false, listener);
            // Width 0 with weight 1 splits each row evenly between its holders.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            linearLayout.addView(mTypeHolders[i].getMRoot(), params);
            count++;
        }
        // A last row with a single holder gets an equal-weight Space, so that holder keeps half
        // the width instead of stretching; with five types the third row would be one holder plus
        // the Space.
        if (linearLayout != null && count == 1) {
            Space space = new Space(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
            params.weight = 1;
            linearLayout.addView(space, params);
        }
        scrollEditText = (ScrollViewEditText) findViewById(R.id.scrollEditText);
        tvEditCountTip = (BaseTextView) findViewById(R.id.tvEditCountTip);
        // The counter starts at 0/200, and afterTextChanged rewrites it with the current length,
        // for example 37/200 after 37 characters.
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
                tvEditCountTip.setText(String.format(Locale.ENGLISH, "%d/%d", s.length(), 200));
            }
        });

        tvSure = (BaseTextView) findViewById(R.id.tvSure);
        tvSure.setOnClickListener(mOnBaseClickListener);
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // The listener is read once into a local, so each branch checks and calls the same
            // instance.
            FeedbackListener listener = mListener;
            switch (v.getId()) {
                case R.id.tvSure:
                    if (listener == null || mSelectingType == null) {
                        return;
                    }
                    Editable editable = scrollEditText.getText();
                    // Sends the enum's id string, not its label resource, and an empty string when
                    // the editor has no text object.
                    listener.feedback(mSelectingType.id, editable != null ? editable.toString() : "");
                    break;

                case R.id.clawFeedbackFragment_rl_root:
                    if (listener == null) {
                        return;
                    }
                    listener.onRootSpaceClicked();
                    break;
            }
        }
    };

    public interface FeedbackListener {
        void feedback(String id, String content);

        void onRootSpaceClicked();
    }

    /**
     * Each value pairs the id sent to FeedbackListener.feedback with the string resource for its
     * label; declaration order decides the order of the grid.
     */
    public enum QuestionType {
        FEEDBACK_1("NoVideo", R.string.claw_feedback_content_1),
        FEEDBACK_2("MachineLost", R.string.claw_feedback_content_2),
        FEEDBACK_3("MachineBroken", R.string.claw_feedback_content_3),
        FEEDBACK_4("NoItems", R.string.claw_feedback_content_4),
        FEEDBACK_5("CantStartGame", R.string.claw_feedback_content_5),
        FEEDBACK_6("Other", R.string.claw_feedback_content_6);
        public final String id;
        public final int strId;

        QuestionType(String id, int strId) {
            this.id = id;
            this.strId = strId;
        }
    }
}
