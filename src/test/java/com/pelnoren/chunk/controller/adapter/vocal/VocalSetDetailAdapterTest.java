package com.pelnoren.chunk.controller.adapter.vocal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.model.vocal.LessonsBaseInfo;
import com.pelnoren.party.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VocalSetDetailAdapterTest {

    /** A set not yet bought turns prices on, so each lesson row shows its price. */
    @Test
    public void lessonRowsShowThePriceWhenPricesAreOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        VocalSetDetailAdapter adapter = new VocalSetDetailAdapter(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);

        adapter.setShowPrice(true);
        adapter.setData("$", new ArrayList<>(Arrays.asList(
                new LessonsBaseInfo(new JSONObject().put("lessonId", 3).put("name", "Breathing").put("price", 300)))));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tvVocalPrice).getVisibility());
    }
}
