package com.pelnoren.chunk.controller.activity.groom.home.fr.home.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.controller.activity.groom.home.fr.home.entity.GoldenMelodyHomeEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoldenMelodyHomeFragmentAdapterTest {

    /** The style list, laid out before the home data and then given data without styles, stays empty. */
    @Test
    public void homeDataWithoutStylesLeavesTheStyleListEmpty() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        GoldenMelodyHomeFragmentAdapter adapter = new GoldenMelodyHomeFragmentAdapter(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
            }
        });
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        GoldenMelodyHomeEntity home = new GoldenMelodyHomeEntity(new JSONObject("{\"grabStyles\":[]}"));
        adapter.onBind(home.getMatchQuickStyle(), home.getGrabStyles(), 0, 1);
        list.scrollToPosition(adapter.onSelectStyleId(0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getChildCount());
    }
}
