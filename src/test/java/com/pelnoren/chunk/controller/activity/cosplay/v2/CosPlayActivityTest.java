package com.pelnoren.chunk.controller.activity.cosplay.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.model.cosplay.DressCategoryInfo;
import com.pelnoren.chunk.model.cosplay.DressItemInfo;
import com.pelnoren.party.AppStart;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The dress-up (cosplay) screen loads the user's wardrobe from the server, shows the user's fashion value and the categories. */
@RunWith(RobolectricTestRunner.class)
public class CosPlayActivityTest {

    /** The fashion value is measured as a phone measures text (native graphics), at a phone's size. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void wardrobeLoadsAndFashionValueShows() {
        SignedInUser.signIn(7, false);
        AppServerStandIn.answerNext("/api/dress/v2/mine", "{\"dressInfo\":{\"gender\":1,\"items\":[]},\"fashionValue\":320}");
        AppServerStandIn.answerNext("/api/dress/v2/categories",
                "{\"categories\":[{\"categoryId\":1,\"name\":\"Bars Hats\"},{\"categoryId\":2,\"name\":\"Bars Coats\"}]}");
        CosPlayActivity activity = Robolectric.buildActivity(CosPlayActivity.class).setup().get();
        TextView fashion = activity.findViewById(R.id.fashion_tv);
        AppStart.waitFor(() -> fashion.getText().toString().endsWith("320"));

        assertTrue(fashion.getText().toString().endsWith("320"));
        // all its lines are drawn, none cut off at the foot of its box
        assertTrue(fashion.getLayout().getHeight() <= fashion.getHeight() - fashion.getTotalPaddingTop() - fashion.getTotalPaddingBottom());
        // the top bar's values stand in their own rows, beside the side bar, under no other view
        assertNull(AppStart.coveringView(fashion));
        // the blank area's word stands at its foot, apart from Close at the top
        TextView blank = activity.findViewById(R.id.blank_view);
        assertTrue(blank.getTop() + blank.getTotalPaddingTop() >= activity.findViewById(R.id.close).getBottom());
        assertFalse(activity.isFinishing());
        // the side bar opens on the wardrobe's categories
        View categories = activity.findViewById(R.id.recycleLayout);
        AppStart.waitFor(() -> AppStart.textsOf(categories).contains("Bars Coats"));
        assertTrue(categories.getHeight() > 0 && AppStart.textsOf(categories).contains("Bars Hats"));
    }

    /** Trying on the last new item of the only category flagged new takes the wardrobe's new badge away. */
    @Test
    public void tryingOnTheLastNewItemClearsTheWardrobeBadge() {
        SignedInUser.signIn(7, false);
        AppServerStandIn.answerNext("/api/dress/v2/mine", "{\"dressInfo\":{\"gender\":1,\"items\":[]},\"hasNewAcquired\":1}");
        AppServerStandIn.answerNext("/api/dress/v2/categories",
                "{\"categories\":[{\"categoryId\":1,\"name\":\"Bars Hats\",\"isNewAcquired\":1,\"hasGot\":1}]}");
        AppServerStandIn.answerNext("/api/dress/v2/category/acquired", "{\"items\":[{\"itemInfo\":{\"itemId\":11,"
                + "\"categoryId\":1,\"name\":\"Bars Cap\",\"level\":\"a\"},\"acquiredInfo\":{\"number\":1,\"isNewAcquired\":1}}]}");
        AppServerStandIn.answerNext("/api/dress/v2/experience", "{\"categoryId\":1,\"hasNewAcquired\":0}");
        CosPlayActivity activity = Robolectric.buildActivity(CosPlayActivity.class).setup().get();
        View categories = activity.findViewById(R.id.recycleLayout);
        AppStart.waitFor(() -> AppStart.textsOf(categories).contains("Bars Hats"));
        View badge = activity.findViewById(R.id.remind1);
        assertEquals(View.VISIBLE, badge.getVisibility());

        VoiceChatRoomActivityTest.tap(tagged(categories, DressCategoryInfo.class));
        AppStart.waitFor(() -> AppStart.textsOf(categories).contains("Bars Cap"));
        VoiceChatRoomActivityTest.tap(tagged(categories, DressItemInfo.class));
        AppStart.waitFor(() -> badge.getVisibility() == View.GONE);

        assertEquals(View.GONE, badge.getVisibility());
    }

    /** The first shown view under root that carries a row's data of this class (a list row a user taps). */
    private static View tagged(View root, Class<?> data) {
        if (data.isInstance(root.getTag()) && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = tagged(((ViewGroup) root).getChildAt(i), data);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
