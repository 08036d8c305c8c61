/*
 * Full-screen host activity for the video fragment, with enter and exit animations suppressed.
 * open puts the cover image URL and video URL into extras. Each finish, including one from the
 * back key, returns RESULT_OK with chat_room_recover_voice set to true. When open gets a launcher,
 * the caller receives that result.
 */
package com.pelnoren.chunk.controller.fragment.guess;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.party.R;

public class GuessVideoSynopsisDialogFragmentActivity extends BaseActivity {

    /**
     * With a null launcher the activity starts through startActivity, and no result reaches the
     * caller.
     */
    public static void open(Activity activity, String userImgUrl, String url, ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(activity, GuessVideoSynopsisDialogFragmentActivity.class);
        intent.putExtra("user_img_url", userImgUrl);
        intent.putExtra("url", url);
        if (launcher != null){
            launcher.launch(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public synchronized void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // The result must be set before super.finish() for the caller to receive it.
        Intent intent = new Intent();
        intent.putExtra("chat_room_recover_voice", true);
        setResult(RESULT_OK, intent);
        super.finish();
        // Called right after finish to cancel the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void initViews() {
        //禁止启动动画
        overridePendingTransition(0, 0);
        // false means the light status bar flag is never set, so status bar icons keep the default
        // dark-background look.
        supportStatusBar(false);
        setContentView(R.layout.guess_video_synopsis_default_layout);
        Intent intent = getIntent();
        String userImgUrl = intent.getStringExtra("user_img_url");
        String url = intent.getStringExtra("url");
        // The fragment gets this activity and both URLs through setActivity before it is placed
        // into root_view.
        GuessVideoSynopsisDialogFragment videoSynopsisDialogFragment = new GuessVideoSynopsisDialogFragment();
        videoSynopsisDialogFragment.setActivity(this, userImgUrl, url);
        getSupportFragmentManager().beginTransaction().replace(R.id.root_view,
                videoSynopsisDialogFragment).commit();

    }


    @Override
    public void initData() {
    }

    @Override
    public void receiveParam() {
    }

    /**
     * On API 21 and up, content is drawn behind a transparent status bar with a stable fullscreen
     * layout. Light mode adds light status bar icons from API 23. API 28 and up also extend into
     * short-edge display cutouts. On API 19 and 20 only the translucent status flag is set, and
     * below 19 nothing changes.
     */
    protected final void supportStatusBar(boolean lightMode) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (lightMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(visibility);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                if (attributes != null) {
                    attributes.layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(attributes);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
