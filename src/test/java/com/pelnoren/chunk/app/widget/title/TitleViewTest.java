package com.pelnoren.chunk.app.widget.title;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TitleViewTest {

    /** A tap on the title of a filter title bar opens the list of filters to pick from. */
    @Test
    public void tappingTheFilterTitleShowsTheFilterList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TitleView titleView = new TitleView(activity).setType(TitleView.Type.textWithOption);
        activity.setContentView(titleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView.setTitle(new ArrayList<>(Arrays.asList("All songs", "My songs")),
                new ArrayList<>(Arrays.asList("All songs", "My songs")), index -> { });
        shadowOf(Looper.getMainLooper()).idle();

        tap(titleView.findViewById(R.id.titleView_item_title));
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(AppStart.textsOf(dialog.getWindow().getDecorView()).contains("My songs"));
    }

    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
