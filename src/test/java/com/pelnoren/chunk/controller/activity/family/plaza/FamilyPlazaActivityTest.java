package com.pelnoren.chunk.controller.activity.family.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.family.search.FamilySearchActivity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A user in no family opens the family plaza: its tabs are pages of the whole pager, listing families;
 * its search bar opens the family search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FamilyPlazaActivityTest {

    @Test
    public void plazaListsTheRecommendedFamilies() {
        SignedInUser.signIn(1001, false);
        AppServerStandIn.answerNext("/v2/api/family/recommend",
                "{\"families\":[{\"family\":{\"familyId\":31,\"name\":\"Night Singers\",\"level\":2}}]}");
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FamilyPlazaActivity plaza = Robolectric.buildActivity(FamilyPlazaActivity.class,
                FamilyPlazaActivity.Companion.buildIntent(home, "recommend")).setup().get();
        ViewPager2 pager = plaza.findViewById(R.id.familyPlaza_vp_viewPager);
        AppStart.waitFor(() -> AppStart.textsOf(pager).contains("Night Singers"));

        assertTrue(AppStart.textsOf(pager).contains("Night Singers"));
        assertEquals(pager.getHeight(), ((ViewGroup) pager.getChildAt(0)).getChildAt(0).getHeight());

        // a tap on the search bar opens the family search
        plaza.findViewById(R.id.familyPlaza_tv_search).findViewById(R.id.search_input).performClick();
        assertEquals(FamilySearchActivity.class.getName(), shadowOf(plaza).getNextStartedActivity().getComponent().getClassName());
    }
}
