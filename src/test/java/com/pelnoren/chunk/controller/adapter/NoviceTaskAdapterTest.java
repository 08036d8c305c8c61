package com.pelnoren.chunk.controller.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.model.novicetask.NoviceTaskEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NoviceTaskAdapterTest {

    /** A shorter task list replacing a shown one is laid out with only its own rows, without a crash. */
    @Test
    public void shorterTaskListShowsOnlyItsRows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        NoviceTaskAdapter adapter = new NoviceTaskAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setData(tasks(3));
        shadowOf(Looper.getMainLooper()).idle();

        adapter.setData(tasks(1));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getChildCount());
    }

    private static List<NoviceTaskEntity> tasks(int count) throws Exception {
        List<NoviceTaskEntity> tasks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            tasks.add(new NoviceTaskEntity(new JSONObject("{\"taskId\":" + i + ",\"name\":\"Task " + i + "\",\"status\":2,\"reward\":\"10 gold\"}")));
        }
        return tasks;
    }
}
