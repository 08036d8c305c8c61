/*
 * A centered modal panel with a music toggle, an appeal action, a share action and a close button.
 * It reports taps to an optional IActionListener and implements DialogHint.BizarreTypeDialog
 * through show, dismiss, isShowing and provideActivity. The toggle state lives in this object: it
 * starts from the constructor argument and is flipped locally before being reported.
 */
package com.pelnoren.chunk.controller.activity.claw.room.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class ClawDollMoreDialog implements DialogHint.BizarreTypeDialog {

    /**
     * Only a weak reference is kept, so provideActivity can return null once the activity has been
     * collected.
     */
    private final WeakReference<Activity> actWrf;
    private final Dialog dialog;
    private LinearLayoutCompat musicSwitchLayout;
    private LinearLayoutCompat appealLayout;
    private LinearLayoutCompat shareLayout;

    private AppCompatImageView musicSwitchIv;
    private StrokeTextView musicSwitchTv;
    private AppCompatImageView closeIv;

    /**
     * This is the toggle state currently shown. The listener receives it after each flip.
     */
    private boolean musicSwitch;

    public ClawDollMoreDialog(Activity activity, boolean musicSwitch) {
        this.actWrf = new WeakReference<>(activity);
        this.musicSwitch = musicSwitch;
        dialog = new Dialog(activity, R.style.CustomDialogFragmentWithClipBoard);
        View view = LayoutInflater.from(activity).inflate(R.layout.claw_doll_more_panel_layout, null);
        dialog.setContentView(view);
        // Touching outside closes the dialog, as the close button does. The three action taps
        // leave it open.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // 30dp of padding on each side of the decor view, with a MATCH_PARENT width, insets
            // the panel from both screen edges.
            int padding = DipPxConversion.dip2px(30);
            View decorView = window.getDecorView();
            decorView.setPadding(padding, 0, padding, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        initView(view);
    }

    private void initView(View view) {
        musicSwitchLayout = (LinearLayoutCompat) view.findViewById(R.id.musicSwitchLayout);
        appealLayout = (LinearLayoutCompat) view.findViewById(R.id.appealLayout);
        shareLayout = (LinearLayoutCompat) view.findViewById(R.id.shareLayout);
        musicSwitchIv = (AppCompatImageView) view.findViewById(R.id.musicSwitchIv);
        musicSwitchTv = (StrokeTextView) view.findViewById(R.id.musicSwitchTv);
        musicSwitchLayout.setOnClickListener(clickListener);
        appealLayout.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
        view.findViewById(R.id.closeIv).setOnClickListener(clickListener);
        // The initial icon and text match the state passed to the constructor.
        if (musicSwitch) {
            musicSwitchIv.setImageResource(R.drawable.c_room_popup_install_music_on);
            musicSwitchTv.setText(R.string.claw_doll_game_music_open);
        } else {
            musicSwitchIv.setImageResource(R.drawable.c_room_popup_install_music_off);
            musicSwitchTv.setText(R.string.claw_doll_game_music_close);
        }
    }

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.musicSwitchLayout) {
                // The state is flipped before the UI update and the callback, so the listener gets
                // the new value. For example, a dialog built with true sends false on its first
                // tap and shows the off icon.
                musicSwitch = !musicSwitch;
                if (musicSwitch) {
                    musicSwitchIv.setImageResource(R.drawable.c_room_popup_install_music_on);
                    musicSwitchTv.setText(R.string.claw_doll_game_music_open);
                } else {
                    musicSwitchIv.setImageResource(R.drawable.c_room_popup_install_music_off);
                    musicSwitchTv.setText(R.string.claw_doll_game_music_close);
                }
                // Every callback is optional. Without a listener, a toggle tap still changes the
                // icon and text, and the other taps do nothing.
                if (listener != null) {
                    listener.musicSwitchClick(musicSwitch);
                }
            } else if (id == R.id.appealLayout) {
                if (listener != null) {
                    listener.appealClick();
                }
            } else if (id == R.id.shareLayout) {
                if (listener != null) {
                    listener.share();
                }
            } else if (id == R.id.closeIv) {
                dismiss();
            }
        }
    };

    @Override
    public void show() {
        // The isShowing guards make repeated show or dismiss calls do nothing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public Activity provideActivity() {
        return actWrf.get();
    }

    /**
     * The listener can be set through this public field or through setListener. It may be set
     * after show, since it is read only at tap time.
     */
    public IActionListener listener;

    public interface IActionListener {
        //陪伴音开关
        void musicSwitchClick(boolean musicSwitch);

        //举报申诉
        void appealClick();

        //分享房间
        void share();
    }

    /**
     * This replaces any earlier listener, and passing null turns the callbacks off.
     */
    public void setListener(IActionListener listener) {
        this.listener = listener;
    }
}
