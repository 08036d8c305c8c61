package com.pelnoren.chunk.controller.adapter.chat.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.model.family.GroupMemberSimpleEntity;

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
public class MemberGridViewAdapterTest {

    /** A group's member grid, four a row and longer than the screen, shrunk to five members shows those five, without a crash. */
    @Test
    public void shrunkMemberGridShowsOnlyTheRemainingMembers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 4));
        MemberGridViewAdapter adapter = new MemberGridViewAdapter(activity, false, member -> { });
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        adapter.setMember(members(40));
        shadowOf(Looper.getMainLooper()).idle();

        adapter.setMember(members(5));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5, grid.getChildCount());
    }

    private static List<GroupMemberSimpleEntity> members(int count) throws Exception {
        List<GroupMemberSimpleEntity> members = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            members.add(new GroupMemberSimpleEntity(new JSONObject("{\"user\":{\"userId\":" + i + ",\"nickname\":\"Member " + i
                    + "\"},\"userGroupInfo\":{\"role\":\"member\"}}")));
        }
        return members;
    }
}
