package com.pelnoren.chunk.controller.activity.groom.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The golden melody home loads the user's styles and shows them as cards in its style list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GoldenMelodyHomeActivityTest {

    @Test
    public void homeShowsTheStylesOnceLoaded() {
        SignedInUser.signIn(1001, false);
        AppServerStandIn.answerNext("/api/grab/information", "{\"user\":{\"userId\":1001,\"nickname\":\"Me\"},"
                + "\"grabStyles\":[{\"styleId\":3,\"name\":\"Classics\",\"isMatchable\":1},{\"styleId\":4,\"name\":\"Pop\",\"isMatchable\":1}],"
                + "\"matchQuickStyle\":{\"styleId\":1,\"name\":\"Quick\",\"isMatchable\":1}}");
        GoldenMelodyHomeActivity home = Robolectric.buildActivity(GoldenMelodyHomeActivity.class).setup().get();
        View root = home.findViewById(R.id.goldenMelodyHomeFragment_constraintLayoutRoot);
        RecyclerView styles = home.findViewById(R.id.goldenMelodyHomeFragment_styleRecyclerView);
        AppStart.waitFor(() -> root.getVisibility() == View.VISIBLE && styles.getChildCount() > 0);

        // the list is part of the content that the loading page hides, and fills once shown
        assertEquals(root, styles.getParent());
        assertEquals(View.VISIBLE, root.getVisibility());
        assertTrue(styles.getChildCount() > 0);
        assertTrue(styles.getHeight() > 0);
    }
}
