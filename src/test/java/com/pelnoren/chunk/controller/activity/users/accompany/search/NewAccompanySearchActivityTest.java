package com.pelnoren.chunk.controller.activity.users.accompany.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.mood.page.sing.MoodSingActivity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sing screen's search: a keyword typed and searched shows the result tabs under the search row; cleared, the history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NewAccompanySearchActivityTest {

    @Test
    public void aSearchShowsItsTabsUnderTheSearchRow() {
        SignedInUser.signIn(1, false);
        MoodSingActivity sing = Robolectric.buildActivity(MoodSingActivity.class).setup().get();
        sing.findViewById(R.id.mood_ll_search).performClick();
        Intent next = shadowOf(sing).getNextStartedActivity();
        assertEquals(NewAccompanySearchActivity.class.getName(), next.getComponent().getClassName());
        NewAccompanySearchActivity search = Robolectric.buildActivity(NewAccompanySearchActivity.class, next).setup().get();

        EditText field = search.findViewById(R.id.edtSearch);
        field.setText("Song");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View tabs = search.findViewById(R.id.ctrTabView);
        AppStart.waitFor(() -> tabs.isShown() && AppServerStandIn.lastRequest("/v2/api/beat/search") != null);
        assertEquals("Song", AppServerStandIn.lastRequest("/v2/api/beat/search").get("keyword"));

        // back, the field, the search button and the three tabs are each whole, none on another
        View page = search.getWindow().getDecorView();
        for (String text : new String[] {"Search", "Tab all", "Tab song", "Tab singer"}) {
            assertTrue(text, AppStart.showsWhole(page, text));
        }
        int[] ids = {R.id.imgBack, R.id.edtSearch, R.id.tvSearch, R.id.tvTabAll, R.id.tvTabSong, R.id.tvTabSinger};
        for (int i = 0; i < ids.length; i++) {
            for (int j = i + 1; j < ids.length; j++) {
                assertFalse(overlap(search.findViewById(ids[i]), search.findViewById(ids[j])));
            }
        }

        // the clear button empties the field and brings back the searches made, in place of the tabs
        search.findViewById(R.id.imgClear).performClick();
        View history = search.findViewById(R.id.historyView);
        AppStart.waitFor(() -> history.isShown());
        assertEquals("", field.getText().toString());
        assertTrue(AppStart.textsOf(history).toString(), AppStart.textsOf(history).contains("Song") && !tabs.isShown());
    }

    private static boolean overlap(View a, View b) {
        Rect ra = new Rect();
        Rect rb = new Rect();
        return a.getGlobalVisibleRect(ra) && b.getGlobalVisibleRect(rb) && Rect.intersects(ra, rb);
    }
}
