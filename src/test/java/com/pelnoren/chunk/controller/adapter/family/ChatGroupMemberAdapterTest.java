package com.pelnoren.chunk.controller.adapter.family;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.model.family.GroupMemberEntity;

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
public class ChatGroupMemberAdapterTest {

    /** A shorter member list replacing a shown one is laid out with only its own rows, without a crash. */
    @Test
    public void shorterMemberListShowsOnlyItsRows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ChatGroupMemberAdapter adapter = new ChatGroupMemberAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setData(members(10), "owner");
        shadowOf(Looper.getMainLooper()).idle();

        adapter.setData(members(2), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getChildCount());
    }

    private static List<GroupMemberEntity> members(int count) throws Exception {
        List<GroupMemberEntity> members = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            members.add(new GroupMemberEntity(new JSONObject("{\"user\":{\"userId\":" + i + ",\"nickname\":\"Member " + i
                    + "\"},\"userGroupInfo\":{\"role\":\"member\"}}")));
        }
        return members;
    }
}
