package com.pelnoren.chunk.controller.adapter.users.personality;

import static org.junit.Assert.assertEquals;

import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersonalityDressUpDialogContentAdapterTest {

    /** Removing a pendant listed before the one in use keeps the one in use selected. */
    @Test
    public void removingAnEarlierPendantKeepsTheSelectedOne() throws Exception {
        List<DressDetailsInfo> pendants = new ArrayList<>(Arrays.asList(
                new DressDetailsInfo(new JSONObject().put("decorationId", 11).put("name", "Star"), true),
                new DressDetailsInfo(new JSONObject().put("decorationId", 12).put("name", "Moon"), true),
                new DressDetailsInfo(new JSONObject().put("decorationId", 13).put("name", "Sun").put("apply", 1), true)));
        PersonalityDressUpDialogPendantAdapter adapter = new PersonalityDressUpDialogPendantAdapter();
        adapter.refreshData(pendants);

        adapter.itemRemoved(pendants.get(0));

        assertEquals(13, adapter.getSelectedItem().getDecorationId());
    }
}
