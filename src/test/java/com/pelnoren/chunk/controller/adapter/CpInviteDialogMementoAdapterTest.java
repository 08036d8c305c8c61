package com.pelnoren.chunk.controller.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.model.cp.MementoForInvite;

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
public class CpInviteDialogMementoAdapterTest {

    /** A shorter memento list replacing a shown one is laid out with only its own rows, without a crash. */
    @Test
    public void shorterMementoListShowsOnlyItsRows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        CpInviteDialogMementoAdapter adapter = new CpInviteDialogMementoAdapter(activity, memento -> { });
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setData(mementos(3));
        shadowOf(Looper.getMainLooper()).idle();

        adapter.setData(mementos(1));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getChildCount());
    }

    private static List<MementoForInvite> mementos(int count) throws Exception {
        List<MementoForInvite> mementos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            mementos.add(new MementoForInvite(new JSONObject("{\"info\":{\"mementoId\":\"m" + i + "\",\"name\":\"Memento " + i + "\"}}")));
        }
        return mementos;
    }
}
