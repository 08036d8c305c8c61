/*
 * A dialog panel with a back button and two entries that each enter a room, one of the normal type
 * and one of the voice chat type. Each entry logs a click event and then dismisses the panel.
 * After the first layout that gives the background a height, the top margin of two tip views is
 * set to 3% of that height. The dialog window is made full size with bottom gravity, and a
 * priority is exposed through DialogHint.AutoPriorityProvider.
 */
package com.pelnoren.chunk.controller.fragment.homepage.profile;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.R;

public class UserRoomMorePanel extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {
    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoAdjustPan;
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return 2;
    }

    @Override
    protected String provideTag() {
        return "UserRoomMorePanel";
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.user_room_more_panel, container, false);
        view.findViewById(R.id.userRoomMorePanel_back).setOnClickListener(onBaseClickListener);
        view.findViewById(R.id.userRoomMorePanel_room).setOnClickListener(onBaseClickListener);
        view.findViewById(R.id.userRoomMorePanel_guess).setOnClickListener(onBaseClickListener);

        View tip1 = view.findViewById(R.id.userRoomMorePanel_room_tip);
        View tip2 = view.findViewById(R.id.userRoomMorePanel_chatroom_tip);
        View bg2 = view.findViewById(R.id.userRoomMorePanel_room_bg);
        // Waits for a layout pass in which the background has a nonzero height, then removes
        // itself so the margins are set only once. For a height of 600, topMargin is (int)(600 *
        // 0.03f) = 18.
        ViewTreeObserver observer1 = bg2.getViewTreeObserver();
        observer1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (bg2.getHeight() > 0) {
                    bg2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int topMargin = (int) (bg2.getHeight() * 0.03f);
                    ViewGroup.LayoutParams layoutParams1 = tip1.getLayoutParams();
                    // Only margin-capable layout params can take topMargin. setLayoutParams is
                    // called again so the change takes effect.
                    if (layoutParams1 instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) layoutParams1).topMargin = topMargin;
                        tip1.setLayoutParams(layoutParams1);
                    }
                    ViewGroup.LayoutParams layoutParams2 = tip2.getLayoutParams();
                    if (layoutParams2 instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) layoutParams2).topMargin = topMargin;
                        tip2.setLayoutParams(layoutParams2);
                    }
                }
            }
        });

        // getDialog() may return null at this point. In that case the cancel settings and window
        // attributes are skipped.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                // Pushes the edited attributes to the window: full width and height, with bottom
                // gravity.
                dialog.onWindowAttributesChanged(layoutParams);
            }
        }
        return view;
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            FragmentActivity activity = getActivity();
            // Clicks are ignored once the host activity is gone or finishing.
            if (activity != null && !activity.isFinishing()) {
                int id = view.getId();
                if (id == R.id.userRoomMorePanel_back) {
                    dismiss();
                } else if (id == R.id.userRoomMorePanel_room) {
                    // The two room entries differ only in room type and source tag. Both log the
                    // same "click_mine_myroom" event and then dismiss the panel.
                    new EnterRoomUtils(activity).enterRoom("", RoomConfig.RoomTypeEnum.Normal, "myRoom");
                    new BranchAnalysis().eventCustom(activity, "click_mine_myroom",
                            BaseUserConfig.ins().getUserId());
                    dismiss();
                } else if (id == R.id.userRoomMorePanel_guess) {
                    new EnterRoomUtils(activity).enterRoom("", RoomConfig.RoomTypeEnum.VoiceChat, "homepage");
                    new BranchAnalysis().eventCustom(activity, "click_mine_myroom",
                            BaseUserConfig.ins().getUserId());
                    dismiss();
                }
            }
        }
    };

    @Override
    public int providePriority() {
        return 200;
    }
}
