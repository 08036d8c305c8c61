package com.pelnoren.chunk.controller.activity.cosplay.v2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dress-up (cosplay) screen loads the user's wardrobe from the server, shows the user's fashion value and the categories. */
@RunWith(RobolectricTestRunner.class)
public class CosPlayActivityTest {

    @Test
    public void wardrobeLoadsAndFashionValueShows() {
        SignedInUser.signIn(7, false);
        AppServerStandIn.answerNext("/api/dress/v2/categories",
                "{\"categories\":[{\"categoryId\":1,\"name\":\"Bars Hats\"},{\"categoryId\":2,\"name\":\"Bars Coats\"}]}");
        CosPlayActivity activity = Robolectric.buildActivity(CosPlayActivity.class).setup().get();
        TextView fashion = activity.findViewById(R.id.fashion_tv);
        AppStart.waitFor(() -> fashion.getText().length() > 0);

        assertTrue(fashion.getText().toString().endsWith("0"));
        // the top bar's values stand in their own rows, beside the side bar, under no other view
        assertNull(AppStart.coveringView(fashion));
        assertFalse(activity.isFinishing());
        // the side bar opens on the wardrobe's categories
        View categories = activity.findViewById(R.id.recycleLayout);
        AppStart.waitFor(() -> AppStart.textsOf(categories).contains("Bars Coats"));
        assertTrue(categories.getHeight() > 0 && AppStart.textsOf(categories).contains("Bars Hats"));
    }
}
