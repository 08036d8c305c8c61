/*
 * Shows a bottom dialog with a blue and a red team button for joining a guess-song team. The host
 * passes team sizes through updateMemberChanged, which works before or after the view exists. A
 * team with 3 or more members is dimmed, and tapping it shows a toast of the team name plus a
 * no-seat text instead of joining. A tap on a team with room calls the matching ApplyPanelCallback
 * method and then closes the panel, so setCallback must run first or taps do nothing.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.apply;

import android.app.Dialog;
import android.content.res.Resources;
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
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.party.R;

public class GuessSongApplyPanel extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {

    /**
     * Package-visible counts, kept so that a later inflation and the click checks use the latest
     * sizes.
     */
    int blueCount = 0;
    int redCount = 0;
    private View applyPanel_blue;

    private View applyPanel_red;

    private ApplyPanelCallback callback;

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            FragmentActivity activity = getActivity();
            // Ignores clicks once the host activity is gone or finishing, before any callback or
            // toast.
            if(activity == null || activity.isFinishing()){
                return;
            }
            if(callback != null){
                int id = v.getId();
                if(id == R.id.applyPanel_blue){
                    // 3 is the team cap, the same one updateMemberChanged uses; at blueCount 3 the
                    // tap only shows the toast and the panel stays open.
                    if(3 <= blueCount){
                        Resources resources = v.getResources();
                        if(resources != null){
                            ToastUtils.showText(new StringBuilder().append(resources.getString(R.string.guess_song_team_blue)).append(resources.getString(R.string.voice_chat_room_no_available_seat)));
                        }
                    }
                    else{
                        callback.onClickedBlue();
                        // Closes after the callback; the allowing-state-loss variant still
                        // dismisses if the host state was already saved.
                        dismissAllowingStateLoss();
                    }
                }
                else if(id == R.id.applyPanel_red){
                    if(3 <= redCount){
                        Resources resources = v.getResources();
                        if(resources != null){
                            ToastUtils.showText(new StringBuilder().append(resources.getString(R.string.guess_song_team_red)).append(resources.getString(R.string.voice_chat_room_no_available_seat)));
                        }
                    }
                    else{
                        callback.onClickedRed();
                        dismissAllowingStateLoss();
                    }
                }
            }
        }
    };
    @Override
    protected String provideTag() {
        return "ApplyPanel";
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return 2;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnim;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.apply_panel_layout, container, false);
        applyPanel_blue = rootView.findViewById(R.id.applyPanel_blue);
        applyPanel_blue.setOnClickListener(onBaseClickListener);
        applyPanel_red = rootView.findViewById(R.id.applyPanel_red);
        applyPanel_red.setOnClickListener(onBaseClickListener);
        // Applies counts that were set before inflation, when the button fields were still null.
        updateMemberChanged(blueCount, redCount);
        Dialog dialog = getDialog();
        if(dialog != null) {
            // Both the back press and a tap outside close the panel.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if(window != null) {
                window.setNavigationBarColor(Color.BLACK);
                WindowManager.LayoutParams attributes = window.getAttributes();
                // Bottom gravity, zero decor padding, full width and wrap height make the window
                // sit at the bottom across the full screen width; onWindowAttributesChanged pushes
                // the edited attributes to the window.
                attributes.gravity = Gravity.BOTTOM;
                View decorView = window.getDecorView();
                if(decorView != null) {
                    decorView.setPadding(0, 0, 0, 0);
                }
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.onWindowAttributesChanged(attributes);
            }
        }
        return rootView;
    }

    @Override
    public int providePriority() {
        return 200;
    }

    public void setCallback(ApplyPanelCallback callback) {
        this.callback = callback;
    }

    /**
     * Stores the counts and, if the views exist, sets alpha 0.5 for a team of 3 or more and 1
     * otherwise; for example, (3, 2) dims blue and leaves red opaque.
     */
    public void updateMemberChanged(int blueCount, int redCount) {
        this.redCount = redCount;
        this.blueCount = blueCount;
        if(applyPanel_blue != null && applyPanel_red != null) {
            if(3 <= blueCount){
                applyPanel_blue.setAlpha(0.5f);
            }
            else{
                applyPanel_blue.setAlpha(1f);
            }
            if(3 <= redCount){
                applyPanel_red.setAlpha(0.5f);
            }
            else{
                applyPanel_red.setAlpha(1f);
            }
        }
    }
}
