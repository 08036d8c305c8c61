/*
 * Bottom-anchored full-screen dialog for a puzzle description. The close and back controls just
 * dismiss it. The list button opens PuzzleNoteActivity with the room id stored through setRoomId
 * under the extra "roomId", then dismisses the panel. The room id only needs to be set before that
 * button is tapped.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.note.PuzzleNoteActivity;
import com.pelnoren.party.R;

public class PuzzleDescriptionPanel extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {
    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF;
    }

    @Override
    protected String provideTag() {
        return "PuzzleDescriptionPanel";
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return 2;
    }

    /**
     * Stays null until setRoomId is called, in which case the note screen receives a null "roomId"
     * extra.
     */
    private String roomId;


    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            FragmentActivity activity = getActivity();
            // Drops clicks once the host activity is gone or finishing, so neither dismiss nor
            // startActivity runs against it.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            int id = v.getId();
            if (id == R.id.puzzleDescriptionPanel_close || id == R.id.puzzleDescriptionPanel_back) {

                dismiss();
            } else if (id == R.id.puzzleDescriptionPanel_showList) {

                // The activity is started before dismiss, so the note screen opens even though the
                // panel that launched it closes at once.
                Intent intent = new Intent(activity, PuzzleNoteActivity.class);
                intent.putExtra("roomId", roomId);
                startActivity(intent);
                dismiss();

            }
        }
    };

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.puzzle_description_panel_layout, container, false);
        view.findViewById(R.id.puzzleDescriptionPanel_close).setOnClickListener(onBaseClickListener);
        view.findViewById(R.id.puzzleDescriptionPanel_back).setOnClickListener(onBaseClickListener);
        view.findViewById(R.id.puzzleDescriptionPanel_showList).setOnClickListener(onBaseClickListener);

        // Window setup runs only when a Dialog exists. It makes the window cancelable by back
        // press or outside touch, full width and height, and gravity-bottom.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setNavigationBarColor(Color.BLACK);
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.gravity = Gravity.BOTTOM;
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                // Applies the edited layout attributes to the dialog window.
                dialog.onWindowAttributesChanged(attributes);
            }
        }

        return view;
    }

    /**
     * Plain setter, read only when the list button is clicked.
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public int providePriority() {
        return 200;
    }
}
