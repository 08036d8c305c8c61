package com.pelnoren.chunk.controller.fragment.v2face.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The emoji panel's grid: its first twelve cells are the recently used emoji. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FaceGridViewTest {

    /** With no emoji used yet, a tap on an empty recent cell types nothing. */
    @Test
    public void anEmptyRecentCellTypesNothing() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        EditText text = new EditText(activity);
        FaceGridView faces = new FaceGridView(activity);
        screen.addView(text);
        screen.addView(faces, LinearLayout.LayoutParams.MATCH_PARENT, 600);
        activity.setContentView(screen);
        faces.setOperationEditText(text);
        faces.setData();
        shadowOf(Looper.getMainLooper()).idle();

        faces.getLayoutManager().findViewByPosition(5).findViewById(R.id.underlineView).performClick();
        assertEquals("", text.getText().toString());
    }
}
