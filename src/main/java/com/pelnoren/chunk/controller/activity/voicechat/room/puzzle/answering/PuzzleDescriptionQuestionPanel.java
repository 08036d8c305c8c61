/*
 * Shows the puzzle's description in a full-screen dialog fragment with scrollable text. The dialog
 * closes through the close button, a tap on the root area, back, or a touch outside. setText may
 * be called before the view exists: it stores the text, and onInflateView applies it once the text
 * view is inflated. An empty description shows a fixed "not set" string. Theme, frame style, tag
 * and priority come from overrides of the base dialog and of DialogHint.AutoPriorityProvider.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering;

import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.party.R;

public class PuzzleDescriptionQuestionPanel extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {


    private BaseTextView puzzleDescriptionQuestionPanel_text;
    private String description;
    /**
     * Clicks are ignored once the host activity is gone or finishing. Only the close and root ids
     * dismiss the dialog.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            FragmentActivity context = getActivity();
            if (context != null && !context.isFinishing()) {
                int id = v.getId();
                if (id == R.id.puzzleDescriptionQuestionPanel_close || id == R.id.puzzleDescriptionQuestionPanel_root) {
                    dismiss();
                }
            }
        }
    };

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.puzzle_description_question_panel_layout, container, false);
        view.findViewById(R.id.puzzleDescriptionQuestionPanel_close).setOnClickListener(onBaseClickListener);
        view.findViewById(R.id.puzzleDescriptionQuestionPanel_root).setOnClickListener(onBaseClickListener);
        // The inner container gets the listener only so that taps on the content are consumed and
        // not treated as taps on the root; its id does not dismiss.
        view.findViewById(R.id.puzzleDescriptionQuestionPanel_llRoot).setOnClickListener(onBaseClickListener);
        puzzleDescriptionQuestionPanel_text = view.findViewById(R.id.puzzleDescriptionQuestionPanel_text);
        // A scrolling movement method lets a long description scroll inside the text view.
        puzzleDescriptionQuestionPanel_text.setMovementMethod(ScrollingMovementMethod.getInstance());
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setNavigationBarColor(Color.BLACK);
                WindowManager.LayoutParams attributes = window.getAttributes();
                // The window is centred and stretched in both directions, so the root view fills
                // the screen and any tap outside the content lands on the root.
                attributes.gravity = Gravity.CENTER;
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.onWindowAttributesChanged(attributes);
            }
        }
        // Applies a description stored by a setText call that ran before the view was inflated.
        setText(description);
        return view;
    }

    public void setText(String description) {
        this.description = description;
        // Both null and "" show the resource text. Before inflation the text view is null, so only
        // the field is updated.
        if (TextUtils.isEmpty(description)) {
            if (puzzleDescriptionQuestionPanel_text != null) {
                puzzleDescriptionQuestionPanel_text.setText(R.string.owner_has_not_set);
            }
        } else {
            if (puzzleDescriptionQuestionPanel_text != null) {
                puzzleDescriptionQuestionPanel_text.setText(description);
            }
        }
    }

    @Override
    protected String provideTag() {
        return "PuzzleDescriptionQuestionPanel";
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoardSupportInput2;
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return DialogFragment.STYLE_NO_FRAME;
    }



    @Override
    public int providePriority() {
        // Fixed priority value reported to DialogHint's auto-priority handling.
        return 200;
    }
}
