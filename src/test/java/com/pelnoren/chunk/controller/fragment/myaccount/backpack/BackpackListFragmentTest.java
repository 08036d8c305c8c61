package com.pelnoren.chunk.controller.fragment.myaccount.backpack;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A backpack tab asks the server for the user's items when it is first shown and shows the list
 * it gets: for a new user, the server's empty list gives the empty page.
 */
@RunWith(RobolectricTestRunner.class)
public class BackpackListFragmentTest {

    @Test
    public void backpackTabLoadsTheUsersItemsWhenShown() {
        SignedInUser.signIn(1001, false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BackpackListFragment fragment = BackpackListFragment.Companion.newInstance("gift", null, null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        NestedStateFrameLayout state = fragment.requireView().findViewById(R.id.backpackFragment_sfl_state);

        AppStart.waitFor(() -> state.getState() == NestedStateFrameLayout.STATE.EMPTY || state.getState() == NestedStateFrameLayout.STATE.FAIL);

        assertEquals(NestedStateFrameLayout.STATE.EMPTY, state.getState());
    }
}
