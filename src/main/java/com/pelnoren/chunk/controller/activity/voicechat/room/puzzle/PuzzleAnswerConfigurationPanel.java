/*
 * Read-only dialog that shows the settings of a puzzle round from a PuzzleRootEntity handed in
 * through setData. While the view is inflated, each numeric flag on the entity is turned into a
 * fixed string resource and written into its text view. Tapping the backdrop, the close icon or
 * the close-panel view dismisses it. The dialog reports a priority of 200 to DialogHint.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.party.R;

public class PuzzleAnswerConfigurationPanel extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {
    private PuzzleRootEntity entity;

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoardSupportInput2;
    }

    @Override
    protected String provideTag() {
        return "PuzzleAnswerConfigurationPanel";
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return 2;
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            FragmentActivity activity = getActivity();
            // Ignores clicks that arrive after the host activity is gone or finishing, so dismiss
            // is never called against a dead activity.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            int id = v.getId();
            // The root fills the full-screen window, so a tap on bare backdrop closes the panel
            // the same way as the two close controls.
            if (id == R.id.puzzleAnswerConfigurationPanel_root || id == R.id.puzzleAnswerConfigurationPanel_close || id == R.id.puzzleAnswerConfigurationPanel_closePanel) {
                dismiss();
            }
        }
    };

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {


        View view = inflater.inflate(R.layout.puzzle_answer_configuration_panel_layout, container, false);
        view.findViewById(R.id.puzzleAnswerConfigurationPanel_root).setOnClickListener(onBaseClickListener);
        view.findViewById(R.id.puzzleAnswerConfigurationPanel_close).setOnClickListener(onBaseClickListener);
        view.findViewById(R.id.puzzleAnswerConfigurationPanel_closePanel).setOnClickListener(onBaseClickListener);
        // The control view gets the same listener but matches none of the dismiss ids. Its clicks
        // are consumed there, so taps on the content do not fall through to the root and close the
        // panel.
        view.findViewById(R.id.puzzleAnswerConfigurationPanel_control).setOnClickListener(onBaseClickListener);

        // Window setup only runs when a Dialog exists. It makes the window full screen and
        // centred, and it can be closed by back press or an outside touch.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setNavigationBarColor(Color.BLACK);
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.gravity = Gravity.CENTER;
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                // Pushes the edited attributes back to the dialog so the new size and gravity take
                // effect.
                dialog.onWindowAttributesChanged(attributes);
            }
        }

        // With no entity, none of the fields below are looked up and every text view keeps its
        // layout default. setData must therefore run before the view is inflated.
        if (entity != null) {
            answer = view.findViewById(R.id.puzzleAnswerConfigurationPanel_answer);
            answer.setText(entity.getAnswer());

            partake = view.findViewById(R.id.puzzleAnswerConfigurationPanel_partake);

            // A participants value of 1 selects the MC-only label, and any other value, including
            // 0, shows the all-members label.
            if (entity.getParticipants() == 1) {
                partake.setText(R.string.chat_create_setting_mc);
            } else {
                partake.setText(R.string.chat_create_setting_all);
            }

            setting = view.findViewById(R.id.puzzleAnswerConfigurationPanel_setting);
            // A duration of 0 shows the finish label. Otherwise the number is prefixed to the
            // plural string, e.g. duration 5 gives "5" followed by the quantity-5 form of
            // puzzle_minute.
            if (entity.getDuration() == 0) {
                setting.setText(R.string.chat_create_setting_finish);
            } else {
                Context context = setting.getContext();
                int duration = entity.getDuration();
                String time = duration + context.getResources().getQuantityString(R.plurals.puzzle_minute, duration, duration);
                setting.setText(time);
            }

            multiple_answers = view.findViewById(R.id.puzzleAnswerConfigurationPanel_multiple_answers);
            // Only a value of 1 reads as open; every other value shows closed. The same rule
            // applies to the show-answers flag below.
            if (entity.getIsMultiple() == 1) {
                multiple_answers.setText(R.string.puzzle_open);
            } else {
                multiple_answers.setText(R.string.puzzle_close);
            }

            showAll = view.findViewById(R.id.puzzleAnswerConfigurationPanel_showAll);
            if (entity.getIsShowAnswers() == 1) {
                showAll.setText(R.string.puzzle_open);
            } else {
                showAll.setText(R.string.puzzle_close);
            }

            question = view.findViewById(R.id.puzzleAnswerConfigurationPanel_question);

            String descriptionText = entity.getDescription();

            // A null or empty description shows the placeholder text instead of a blank line.
            if(TextUtils.isEmpty(descriptionText))
            {
                question.setText(R.string.owner_has_not_set);
            } else {
                question.setText(descriptionText);
            }

        }

        return view;
    }

    /**
     * These text views are assigned only inside onInflateView and only when an entity was set, so
     * they stay null otherwise.
     */
    private BaseTextView partake;

    private BaseTextView setting;

    private BaseTextView question;

    private BaseTextView answer;

    private BaseTextView multiple_answers;

    private BaseTextView showAll;

    /**
     * Only stores the reference. It has no effect on a panel whose view is already inflated.
     */
    public void setData(PuzzleRootEntity entity) {
        this.entity = entity;
    }

    @Override
    public int providePriority() {
        return 200;
    }
}
