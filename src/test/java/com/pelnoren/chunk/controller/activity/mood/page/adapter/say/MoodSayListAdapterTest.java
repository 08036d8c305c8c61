package com.pelnoren.chunk.controller.activity.mood.page.adapter.say;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.mood.page.say.MoodSayActivity;
import com.pelnoren.chunk.model.mood.record.MoodScriptCategoryEntity;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.ArrayList;

/** The talk screen's category pages, one per script category. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MoodSayListAdapterTest {

    /** Categories handed to the screen again, one fewer than before: its pages are laid out anew, without a crash. */
    @Test
    public void categoriesHandedAgainInFewerPagesAreShown() {
        SignedInUser.signIn(1, false);
        AppServerStandIn.answerNext("/v2/api/feed/scenarios/classify/lists", "{\"scenarioClassifies\":["
                + "{\"classifyId\":1,\"name\":\"Daily\",\"image\":\"\",\"intro\":\"\"},{\"classifyId\":2,\"name\":\"Love\",\"image\":\"\",\"intro\":\"\"}]}");
        MoodSayActivity say = Robolectric.buildActivity(MoodSayActivity.class).setup().get();
        ViewPager2 pages = say.findViewById(R.id.mood_say_part_vp_scripts);
        // the server's answers come on other threads, each posted to the main one
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (int message = 0; message < 50 && pages.getAdapter().getItemCount() != 3; message++) {
            main.poll(1_000);
            main.idle();
        }

        ArrayList<MoodScriptCategoryEntity> categories = new ArrayList<>();
        categories.add(new MoodScriptCategoryEntity(0, "Collected", "", ""));
        categories.add(new MoodScriptCategoryEntity(1, "Daily", "", ""));
        say.onReceivedScriptCategories(categories);
        main.idle();
        assertNotNull(((RecyclerView) pages.getChildAt(0)).findViewHolderForAdapterPosition(1));
    }
}
