/*
 * Hosts the gift shop dialog fragment in an activity that is started with an int "id" extra.
 * Without that extra the activity finishes at once. With it, the fragment is placed in root_view
 * and given a dismiss listener that finishes the activity. Window transitions are turned off on
 * entry and on every finish.
 */
package com.pelnoren.chunk.controller.activity.gift;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.party.R;

public class DressGiftShopDialogFragmentActivity extends BaseActivity {

    @Override
    public void receiveParam() {

    }

    @Override
    public void initViews() {

        overridePendingTransition(0, 0);
        supportStatusBar(false);
        setContentView(R.layout.dress_gift_shop_dialog_fragment_default_layout);

        Intent intent = getIntent();
        DressGiftShopDialogFragment fp = new DressGiftShopDialogFragment();
        // -1 is the default for a missing extra, so a real id of -1 is treated the same way.
        int id = intent.getIntExtra("id", -1);
        // finish() does not return, so this method returns right after it and the dialog is not
        // set up with id -1.
        if (id == -1) {
            finish();
            return;
        }
        // The fragment is added as a normal fragment inside root_view, not through its show();
        // closing or buying ends this activity through the listener.
        fp.setActivity(this, id, dialog -> finish());
        getSupportFragmentManager().beginTransaction().replace(R.id.root_view, fp).commit();
    }

    @Override
    public void initData() {

    }

    /**
     * From Lollipop on, content is laid out behind a transparent status bar, with light status
     * icons only when looseStyle is true on Marshmallow or later; Pie and later extend into
     * short-edge cutouts. KitKat only gets a translucent status bar, and older versions are left
     * unchanged.
     */
    protected final void supportStatusBar(boolean looseStyle) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int visibilities = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (looseStyle && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                visibilities |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(visibilities);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                if (lp != null) {
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(lp);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public synchronized void onBackPressed() {
        // Back always finishes the host activity instead of running the default handling.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, including those from the back press and the dismiss listener,
        // so no exit animation plays.
        overridePendingTransition(0, 0);
    }
}
