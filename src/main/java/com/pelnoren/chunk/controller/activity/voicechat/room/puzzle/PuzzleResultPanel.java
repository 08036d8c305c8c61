/*
 * Dialog shown when a puzzle round ends, filled from a VoiceChatRoomPuzzleEndMessage given through
 * setData. It shows the winner count, the answer count and the answer text in a bundled bold font.
 * The message's creator sees an optional setting button; everyone else sees a line describing
 * their own result. The setting button reopens PuzzleCreatePanel, prefilled from values stored by
 * setPuzzleRootEntity, but only for owners or managers. The details button opens
 * PuzzleDetailedActivity. Both setters must run before the view is inflated or clicked.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleEndMessage;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.PuzzleDetailedActivity;
import com.pelnoren.party.R;

public class PuzzleResultPanel extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {
    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoardSupportInput2;
    }

    @Override
    protected String provideTag() {
        return "PuzzleResultPanel";
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return 2;
    }

    /**
     * The viewer's position among correct answers. The value -1 selects the generic participate
     * text instead of a number.
     */
    private int offset;
    /**
     * Derived from the message in setData, and 0 when no message was given.
     */
    private int createUserId;

    private boolean answer;
    private boolean autoOpen;
    private VoiceChatRoomPuzzleEndMessage message;
    private String roomId;

    private PuzzleRootEntity puzzleRootEntity;

    private boolean participants;
    private boolean multiple;
    private boolean showAnswers;
    private int duration;

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            FragmentActivity activity = getActivity();
            // Ignores clicks once the host activity is gone or finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            int id = v.getId();
            if (id == R.id.puzzleResultPanel_close) {

                dismiss();

            } else if (id == R.id.puzzleResultPanel_setting) {

                // With no current voice-chat room manager, a tap on the setting button does
                // nothing at all, not even a toast.
                VoiceChatRoomManager currentNullableInstance = VoiceChatRoomManager.currentNullableInstance();
                if (currentNullableInstance != null) {
                    RoomConfig.RoleEnum roleEnum = currentNullableInstance.provideConsole().member()
                            .queryUserIdentity(BaseUserConfig.ins().getUserIdInt());

                    // Only OWNER or MANAGER roles, looked up for the logged-in user id, may open
                    // the create panel. Any other role gets a no-permission toast.
                    if (roleEnum == RoomConfig.RoleEnum.OWNER || roleEnum == RoomConfig.RoleEnum.MANAGER) {

                        PuzzleCreatePanel dialog = new PuzzleCreatePanel();
                        dialog.setDependentActivity(activity);
                        dialog.setRoomId(roomId);
                        // Forwards the configuration saved by setPuzzleRootEntity. If that setter
                        // was never called, the create panel receives null and default flags.
                        dialog.setPuzzleRootEntity(puzzleRootEntity, participants, multiple, showAnswers, duration);
                        dialog.show();
                        // The new panel is shown before this one is dismissed, so the activity
                        // reference passed to it is still live.
                        dismiss();

                    } else {
                        ToastUtils.showText(R.string.create_puzzle_no_permission);
                    }
                }

            } else if (id == R.id.puzzleResultPanel_detailed) {

                Intent intent = new Intent(activity, PuzzleDetailedActivity.class);
                intent.putExtra("roomId", roomId);
                // The puzzle id extra is added only when a message exists. The detail screen then
                // always gets "roomId" but may lack "puzzle_id".
                if (message != null) {
                    intent.putExtra("puzzle_id", message.puzzleId);
                }
                startActivity(intent);
                dismiss();

            } else if (id == R.id.puzzleResultPanel_ll) {

                dismiss();

            }
        }
    };

    /**
     * Stores the result inputs for inflation. The message may be null, in which case createUserId
     * becomes 0 and onInflateView skips all result views.
     */
    public void setData(int offset, boolean answer, boolean autoOpen, VoiceChatRoomPuzzleEndMessage message, String roomId) {
        this.offset = offset;
        this.message = message;
        this.roomId = roomId;

        this.answer = answer;
        this.autoOpen = autoOpen;
        createUserId = message != null ? message.getUserId() : 0;
    }


    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.puzzle_result_panel_layout, container, false);
        view.findViewById(R.id.puzzleResultPanel_close).setOnClickListener(onBaseClickListener);
        view.findViewById(R.id.puzzleResultPanel_ll).setOnClickListener(onBaseClickListener);
        view.findViewById(R.id.puzzleResultPanel_root).setOnClickListener(onBaseClickListener);
        view.findViewById(R.id.puzzleResultPanel_detailed).setOnClickListener(onBaseClickListener);

        // Window setup runs only when a Dialog exists. It makes the window centred, full screen
        // and cancelable by back press or outside touch.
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
                dialog.onWindowAttributesChanged(attributes);
            }
        }

        // Without a message, every result view keeps its layout default, and the setting button
        // never gets a click listener.
        if (message != null) {

            BaseTextView puzzleResultPanel_answers = view.findViewById(R.id.puzzleResultPanel_answers);
            puzzleResultPanel_answers.setText(String.valueOf(message.getWinnerUser()));
            // A font that cannot be loaded from assets throws, and the exception is swallowed, so
            // the count keeps its default typeface rather than crashing the dialog.
            try {
                Typeface typeface = Typeface.createFromAsset(puzzleResultPanel_answers.getContext().getAssets(), "fonts/Kelson Sans Bold.ttf");
                puzzleResultPanel_answers.setTypeface(typeface);
            } catch (Exception e) {
            }

            BaseTextView puzzleResultPanel_rankStart = view.findViewById(R.id.puzzleResultPanel_rankStart);
            puzzleResultPanel_rankStart.setText(String.valueOf(message.getAnswerNum()));
            try {
                Typeface typeface = Typeface.createFromAsset(puzzleResultPanel_rankStart.getContext().getAssets(), "fonts/Kelson Sans Bold.ttf");
                puzzleResultPanel_rankStart.setTypeface(typeface);
            } catch (Exception e) {
            }

            BaseTextView puzzleResultPanel_answer = view.findViewById(R.id.puzzleResultPanel_answer);
            puzzleResultPanel_answer.setText(message.getAnswer());

            BaseTextView puzzleResultPanel_setting = view.findViewById(R.id.puzzleResultPanel_setting);
            puzzleResultPanel_setting.setOnClickListener(onBaseClickListener);

            BaseTextView puzzleResultPanel_result = view.findViewById(R.id.puzzleResultPanel_result);

            // When isLogin accepts createUserId, the result line is hidden. The setting button is
            // then made visible only if autoOpen is set; otherwise it keeps its layout visibility.
            if (BaseUserConfig.ins().isLogin(createUserId)) {
                puzzleResultPanel_result.setVisibility(View.GONE);

                if (autoOpen) {
                    puzzleResultPanel_setting.setVisibility(View.VISIBLE);
                }
            } else {
                puzzleResultPanel_setting.setVisibility(View.GONE);
                puzzleResultPanel_result.setVisibility(View.VISIBLE);

                // Trace: offset -1 shows participate_answer. With offset 3 and answer true,
                // participate_answer_number is formatted with "3". With offset 3 and answer false,
                // didn_answer_correctly is shown.
                if (this.offset == -1) {
                    puzzleResultPanel_result.setText(R.string.participate_answer);
                } else {
                    if (answer) {
                        puzzleResultPanel_result.setText(puzzleResultPanel_result.getResources().getString(R.string.participate_answer_number, String.valueOf(this.offset)));
                    } else {
                        puzzleResultPanel_result.setText(R.string.didn_answer_correctly);
                    }
                }
            }
        }

        return view;
    }

    @Override
    public int providePriority() {
        return 200;
    }

    /**
     * Values are only held for the setting click and are passed unchanged to
     * PuzzleCreatePanel.setPuzzleRootEntity.
     */
    public void setPuzzleRootEntity(PuzzleRootEntity puzzleRootEntity, boolean participants, boolean multiple, boolean showAnswers, int duration) {
        this.puzzleRootEntity = puzzleRootEntity;
        this.participants = participants;
        this.multiple = multiple;
        this.showAnswers = showAnswers;
        this.duration = duration;
    }
}
