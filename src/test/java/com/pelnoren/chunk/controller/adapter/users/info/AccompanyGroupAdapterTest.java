package com.pelnoren.chunk.controller.adapter.users.info;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.model.user.UserAccompanyGroupEntity;
import com.pelnoren.party.AppStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AccompanyGroupAdapterTest {

    private static UserAccompanyGroupEntity group(String name) throws Exception {
        return new UserAccompanyGroupEntity(new JSONObject().put("playlistId", name).put("name", name));
    }

    /** A playlist added at the bottom of an empty playlist list is shown. */
    @Test
    public void playlistAddedAtTheBottomIsShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        AccompanyGroupAdapter adapter = new AccompanyGroupAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        adapter.addBottomData(group("Pop"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppStart.textsOf(list).toString(), AppStart.textsOf(list).contains("Pop"));
    }
}
