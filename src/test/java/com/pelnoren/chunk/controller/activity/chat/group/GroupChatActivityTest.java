package com.pelnoren.chunk.controller.activity.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.model.chat.group.ChatGroupWithPersonalAttrsResponseEntity;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshRecyclerView;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A member of a VIP group opens its chat, types a text and taps send: the message shows in the
 * group's chat list and is stored in the group conversation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GroupChatActivityTest {

    @Test
    public void typedTextIsSentToTheGroupShownAndStored() throws Exception {
        SignedInUser.signIn(1001, true);
        // the group as the server's group information describes it (groupType 2: VIP group)
        ChatGroupWithPersonalAttrsResponseEntity group = new ChatGroupWithPersonalAttrsResponseEntity(new JSONObject(
                "{\"groupType\":2,\"groupId\":\"g1\",\"imGroupId\":\"im-g1\",\"name\":\"Group\",\"memberNum\":12,"
                        + "\"currentUserSetting\":{\"disturb\":0},\"currentUser\":{\"role\":\"member\"}}"));
        IMManagerParty.instance().getExtChat().callSyncChatGroupAttributes(group.getChatGroup(), group.getPersonalAttrs());

        // the app's configuration, asked for at its start, gives the group chats' texts; without them the chat closes
        ((BaseApplication) RuntimeEnvironment.getApplication()).onInitializationAfterPermission();
        AppStart.waitFor(() -> BaseUserConfig.ins().getUserGroupConfig() != null);
        GroupChatActivity activity = Robolectric.buildActivity(GroupChatActivity.class,
                GroupChatActivity.createGroupActIntent(RuntimeEnvironment.getApplication(), "g1", 2, 0L, null)).setup().get();
        RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.chatFamilyGroupActivity_ptr_content)).getRefreshableView();
        AppStart.waitFor(() -> false, 5_000);
        int before = list.getAdapter().getItemCount();
        // the group's name and member count stand whole in the title bar, below the status bar it leaves room for
        View titleBar = activity.findViewById(R.id.chatFamilyGroupActivity_rl_title);
        View count = activity.findViewById(R.id.chatFamilyGroupActivity_itv_titleCount);
        int[] bar = new int[2];
        int[] at = new int[2];
        titleBar.getLocationInWindow(bar);
        count.getLocationInWindow(at);
        assertTrue(count.isShown() && at[1] >= bar[1] + titleBar.getPaddingTop() && at[1] + count.getHeight() <= bar[1] + titleBar.getHeight());
        assertFalse(AppStart.textsOf(activity.getWindow().getDecorView()).contains("Title"));

        ((EditText) activity.findViewById(R.id.chatFamilyGroupActivity_et_textInput)).setText("hi all");
        activity.findViewById(R.id.chatFamilyGroupActivity_tv_send).performClick();
        AppStart.waitFor(() -> list.getAdapter().getItemCount() > before);

        assertEquals(before + 1, list.getAdapter().getItemCount());
        // the messages are shown across the screen's width
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, list.getWidth());
        assertFalse(activity.isFinishing());
        assertTrue(list.getHeight() > 0);
        // the sent message's row is seen in the list
        View row = list.getLayoutManager().findViewByPosition(before);
        assertTrue(row.getHeight() > 0 && row.getBottom() <= list.getHeight());
        assertEquals(1, IMManagerParty.instance().getExtChat().queryGroupNewestMessages(0, 0, 30, "g1").size());
    }
}
