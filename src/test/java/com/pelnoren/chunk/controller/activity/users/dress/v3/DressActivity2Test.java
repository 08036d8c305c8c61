package com.pelnoren.chunk.controller.activity.users.dress.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.dress.PreviewCarDecorationActivity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The dress shop: a tap on a car chooses it, and Preview in the bar under the list opens that car's preview. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DressActivity2Test {

    @Test
    public void previewOpensTheChosenCarsPreview() {
        SignedInUser.signIn(1, false);
        AppServerStandIn.answerNext("/api/user/decorations", "{\"acquiredDecorations\":[{\"decorationId\":11,\"name\":\"Red car\",\"type\":\"car\"}],"
                + "\"decorations\":[{\"decorationId\":12,\"name\":\"Blue car\",\"type\":\"car\"}]}");
        DressActivity2 shop = Robolectric.buildActivity(DressActivity2.class).setup().get();
        View screen = shop.getWindow().getDecorView();
        View list = shop.findViewById(R.id.dressActivity2_vp_content);
        AppStart.waitFor(() -> shown(list, "Blue car", null) != null);

        View row = shown(list, "Blue car", null);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        View preview = shown(screen, "Preview", list);
        AppStart.waitFor(() -> preview.getHeight() > 0);
        // the bar stands under the list, whole and uncovered
        int[] at = new int[2];
        int[] listAt = new int[2];
        preview.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        assertTrue(at[1] >= listAt[1] + list.getHeight() && AppStart.coveringView(preview) == null);
        preview.performClick();

        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(PreviewCarDecorationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12, next.getIntExtra("car_decoration_id", 0));
    }

    /** The first shown view with this text under root, outside skip. */
    private static View shown(View root, String text, View skip) {
        if (root == skip || !root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), text, skip);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
