package com.pelnoren.chunk.controller.activity.chat.group.at.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.chat.group.at.ChatGroupAtActivity;
import com.pelnoren.chunk.model.family.update.GroupOnlyMemberEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The group's member list to @ someone from: pages of members come in one after another. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatAtAdapterTest {

    private static GroupOnlyMemberEntity member(int userId, long createTime) {
        return new GroupOnlyMemberEntity(new BaseUserEntity(userId, "User " + userId, "", 0, 0, 0L, 0, 0L, 0, 0, 0), createTime, null);
    }

    @Test
    public void shownMembersStayPutWhenTheNextPageArrives() {
        SignedInUser.signIn(1001, false);
        ChatGroupAtActivity activity = Robolectric.buildActivity(ChatGroupAtActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatGroupAtActivity.class).putExtra("chat_group_id", "77")).setup().get();
        RecyclerView list = activity.findViewById(R.id.chatFamilyGroupAtActivity_recyclerView);
        activity.onReceivedMemberList(List.of(member(2001, 30), member(2002, 20)));
        shadowOf(Looper.getMainLooper()).idle();
        View firstRow = list.getChildAt(0);

        activity.onReceivedMemberList(List.of(member(2003, 10), member(1001, 5), member(2004, 4)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(4, list.getChildCount());
        // the rows on screen are kept, not built anew
        assertSame(firstRow, list.getChildAt(0));
    }
}
