package com.pelnoren.chunk.controller.activity.chat.group;

import static com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.database.chat.ChatDaoManager;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatCallRewardMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTextMessage;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.title.DesignV100TitleView;
import com.pelnoren.chunk.controller.activity.chat.group.entity.ChatGroupConfigEntity;
import com.pelnoren.chunk.controller.activity.chat.group.info.ChatGroupSettingActivity;
import com.pelnoren.chunk.controller.activity.chat.group.settings.notice.ChatGroupNoticeEditActivity;
import com.pelnoren.chunk.controller.activity.chat.group.settings.notice.ChatGroupNoticePreviewActivity;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.chat.group.ChatGroupWithPersonalAttrsResponseEntity;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshRecyclerView;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * A member of a VIP group opens its chat, types a text and taps send: the message shows in the
 * group's chat list and is stored in the group conversation. Its owner's More menu lists its items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GroupChatActivityTest {

    private static final String GROUP = "{\"groupType\":2,\"groupId\":\"g1\",\"imGroupId\":\"im-g1\",\"name\":\"Group\",\"memberNum\":12,"
            + "\"currentUserSetting\":{\"disturb\":0},\"currentUser\":{\"role\":\"member\"}}";

    /** The group that the user owns. */
    private static final String OWN_GROUP = GROUP.replace("\"member\"}}", "\"owner\"}}");

    /** The group that user 1001 owns, with a notice that he wrote. */
    private static final String OWNED_GROUP = OWN_GROUP.replace("\"currentUserSetting\"", "\"notice\":{\"content\":\"Meet at eight\","
            + "\"editTime\":1700000000000,\"editor\":{\"userId\":1001,\"nickname\":\"Owen\",\"portrait\":\"\"}},\"currentUserSetting\"");

    /** The member's VIP group (groupType 2), as the server's group information describes it, opened from its conversation. */
    private static GroupChatActivity openGroupChat() throws Exception {
        return openGroupChat(GROUP);
    }

    private static GroupChatActivity openGroupChat(String groupJson) throws Exception {
        SignedInUser.signIn(1001, true);
        ChatGroupWithPersonalAttrsResponseEntity group = new ChatGroupWithPersonalAttrsResponseEntity(new JSONObject(groupJson));
        IMManagerParty.instance().getExtChat().callSyncChatGroupAttributes(group.getChatGroup(), group.getPersonalAttrs());
        // the app's configuration, asked for at its start, gives the group chats' texts; without them the chat closes
        ((BaseApplication) RuntimeEnvironment.getApplication()).onInitializationAfterPermission();
        AppStart.waitFor(() -> BaseUserConfig.ins().getUserGroupConfig() != null);
        return Robolectric.buildActivity(GroupChatActivity.class,
                GroupChatActivity.createGroupActIntent(RuntimeEnvironment.getApplication(), "g1", 2, 0L, null)).setup().get();
    }

    /** A call reward written without bonus items or rank is read back from its JSON. */
    @Test
    public void aCallRewardWithoutBonusItemsOrRankIsReadBack() throws Exception {
        JSONObject written = new FamilyChatCallRewardMessage.Builder(3, null, null).setGroupId("g1")
                .setSendTime(System.currentTimeMillis()).build().toJSONObject();
        assertEquals(3, new FamilyChatCallRewardMessage.Builder(1, written, 15).build().getTotalCallTimes());
    }

    /** The group's More opens its settings with two members: a finger's tap on Bob's name in his cell opens his user panel. */
    @Test
    public void aTapOnAMembersCellInTheGroupSettingsOpensTheirPanel() throws Exception {
        // the panel's animations repeat on and on once loaded: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        GroupChatActivity chat = openGroupChat();
        AppServerStandIn.answerNext("/v2/api/group/chat", GROUP.substring(0, GROUP.length() - 1) + ",\"maxMemberNum\":100,\"members\":["
                + "{\"user\":{\"userId\":7,\"nickname\":\"Ann\",\"portrait\":\"\"},\"userGroupInfo\":{\"role\":\"owner\"}},"
                + "{\"user\":{\"userId\":8,\"nickname\":\"Bob\",\"portrait\":\"\"},\"userGroupInfo\":{\"role\":\"member\"}}]}");
        chat.findViewById(R.id.chatFamilyGroupActivity_iv_rightAction).performClick();
        FragmentActivity settings = AppStart.nextScreen(ChatGroupSettingActivity.class).get();
        RecyclerView members = settings.findViewById(R.id.memberRecyclerView);
        AppStart.waitFor(() -> members.getChildCount() == 2);

        View name = members.getChildAt(1).findViewById(R.id.memberNickNameTv);
        int[] at = new int[2];
        name.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        View window = settings.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + name.getWidth() / 2f, at[1] + name.getHeight() / 2f, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + name.getWidth() / 2f, at[1] + name.getHeight() / 2f, 0));
        AppStart.waitFor(() -> panelShown(settings));
        assertTrue(panelShown(settings));
    }

    /**
     * The VIP group's owner taps More in its settings: the action menu shows its two items and Cancel
     * one under another across the screen, and a finger's tap on "dissolve and exit" asks to confirm.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOwnersMoreMenuShowsAllItsItemsAndDissolveAsksToConfirm() throws Exception {
        GroupChatActivity chat = openGroupChat(OWN_GROUP);
        AppServerStandIn.answerNext("/v2/api/group/chat", OWN_GROUP.replaceFirst("}$", ",\"maxMemberNum\":100,\"members\":["
                + "{\"user\":{\"userId\":1001,\"nickname\":\"Ann\",\"portrait\":\"\"},\"userGroupInfo\":{\"role\":\"owner\"}},"
                + "{\"user\":{\"userId\":8,\"nickname\":\"Bob\",\"portrait\":\"\"},\"userGroupInfo\":{\"role\":\"member\"}}]}"));
        tap(chat.findViewById(R.id.chatFamilyGroupActivity_iv_rightAction));
        FragmentActivity settings = AppStart.nextScreen(ChatGroupSettingActivity.class).get();
        String count = settings.getString(R.string.fraction, 12, 100);
        AppStart.waitFor(() -> AppStart.textsOf(settings.getWindow().getDecorView()).contains(count));
        tap(settings.findViewById(R.id.moreLayout));
        String dissolveText = settings.getString(R.string.group_setting_dissolve_and_exit);
        Dialog[] menu = new Dialog[1];
        AppStart.waitFor(() -> (menu[0] = ShadowDialog.getLatestDialog()) != null && menu[0].isShowing()
                && rowShowing(menu[0].getWindow().getDecorView(), dissolveText) != null);

        View sheet = menu[0].getWindow().getDecorView();
        View admin = rowShowing(sheet, settings.getString(R.string.chat_group_admin));
        View dissolve = rowShowing(sheet, dissolveText);
        View cancel = rowShowing(sheet, settings.getString(R.string.cancel));
        Rect[] rows = {new Rect(), new Rect(), new Rect()};
        assertTrue(admin.getGlobalVisibleRect(rows[0]) && dissolve.getGlobalVisibleRect(rows[1]) && cancel.getGlobalVisibleRect(rows[2]));
        int width = settings.getResources().getDisplayMetrics().widthPixels;
        assertTrue(rows[0].width() == width && rows[1].width() == width && rows[2].width() == width);
        assertTrue(rows[0].bottom <= rows[1].top && rows[1].bottom <= rows[2].top);
        tap(dissolve);
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != menu[0]);
        assertTrue(AppStart.textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(settings.getString(R.string.group_setting_dissolve_hint_title)));
    }

    /** The clickable row that holds the text view showing this text. */
    private static View rowShowing(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View row = root;
            while (!row.isClickable()) {
                row = (View) row.getParent();
            }
            return row;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View row = rowShowing(((ViewGroup) root).getChildAt(i), text);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /**
     * The owner opens his group's notice from its settings: a finger's tap on the notice's edit
     * control in the title bar opens the edit page holding the notice.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOwnersTapOnTheNoticesEditControlOpensTheEditPageWithTheNotice() throws Exception {
        GroupChatActivity chat = openGroupChat(OWNED_GROUP);
        AppServerStandIn.answerNext("/v2/api/group/chat", OWNED_GROUP.substring(0, OWNED_GROUP.length() - 1) + ",\"maxMemberNum\":100,\"members\":["
                + "{\"user\":{\"userId\":1001,\"nickname\":\"Owen\",\"portrait\":\"\"},\"userGroupInfo\":{\"role\":\"owner\"}},"
                + "{\"user\":{\"userId\":8,\"nickname\":\"Bob\",\"portrait\":\"\"},\"userGroupInfo\":{\"role\":\"member\"}}]}");
        tap(chat.findViewById(R.id.chatFamilyGroupActivity_iv_rightAction));
        View notice = AppStart.nextScreen(ChatGroupSettingActivity.class).get().findViewById(R.id.groupNoticeLayout);
        AppStart.waitFor(notice::isShown);
        tap(notice);
        TextView edit = ((DesignV100TitleView) AppStart.nextScreen(ChatGroupNoticePreviewActivity.class).get().findViewById(R.id.noticeTitle)).tvOperate();
        AppStart.waitFor(edit::isShown);
        tap(edit);

        EditText input = AppStart.nextScreen(ChatGroupNoticeEditActivity.class).get().findViewById(R.id.etNoticeInput);
        AppStart.waitFor(() -> input.getText().length() > 0);
        assertEquals("Meet at eight", input.getText().toString());
    }

    /** A member muted for five more minutes opens the group's chat: the bar in place of the input counts the minutes left. */
    @Test
    public void aMutedMemberSeesTheMinutesLeftOfTheMute() throws Exception {
        long end = TimeFormat.getServerTimeMillisByLocal() + 5 * 60_000L;
        GroupChatActivity chat = openGroupChat(GROUP.replace("\"member\"}}", "\"member\",\"mutedTime\":" + end + "}}"));
        TextView left = chat.findViewById(R.id.chatFamilyGroupActivity_ll_myLeadersPeakText);
        String minutes = chat.getString(R.string.group_remainder_time_tips, "5");
        AppStart.waitFor(() -> minutes.contentEquals(left.getText()), 5_000);
        assertEquals(minutes, left.getText().toString());
    }

    /** The app's configuration gives the group chats empty lists of canned texts: the group's chat still opens and shows its messages. */
    @Test
    public void theChatOpensWhenTheConfigurationsCannedTextsAreEmpty() throws Exception {
        SignedInUser.signIn(1001, true);
        ChatGroupWithPersonalAttrsResponseEntity group = new ChatGroupWithPersonalAttrsResponseEntity(new JSONObject(GROUP));
        IMManagerParty.instance().getExtChat().callSyncChatGroupAttributes(group.getChatGroup(), group.getPersonalAttrs());
        ((BaseApplication) RuntimeEnvironment.getApplication()).onInitializationAfterPermission();
        AppStart.waitFor(() -> BaseUserConfig.ins().getUserGroupConfig() != null);
        BaseUserConfig.ins().setUserGroupConfig(new ChatGroupConfigEntity(new JSONObject("{\"welcome\":[],\"hello\":[],\"clap\":[]}")));
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class,
                GroupChatActivity.createGroupActIntent(RuntimeEnvironment.getApplication(), "g1", 2, 0L, null)).setup().get();
        AppStart.waitFor(() -> AppStart.answered(chat.findViewById(R.id.chatFamilyGroupActivity_sfl_state)));
        assertFalse(chat.isFinishing());
        assertTrue(AppStart.answered(chat.findViewById(R.id.chatFamilyGroupActivity_sfl_state)));
    }

    /**
     * The group's whole history is three linked messages stored at an earlier login, and the server,
     * which asks for VIP, has none newer: the chat shows them and offers nothing older to pull.
     */
    @Test
    public void aShortLinkedHistoryFromAnEarlierLoginOffersNothingOlderToPull() throws Exception {
        SignedInUser.signIn(1001, true);
        ChatDaoManager dao = new ChatDaoManager(RuntimeEnvironment.getApplication(), 1001);
        for (int seq = 1; seq <= 3; seq++) {
            GroupChatTextMessage message = new GroupChatTextMessage.Builder("hi " + seq, null).setGroupId("g1")
                    .setSendTime(System.currentTimeMillis()).build();
            message.setMesSeq(seq);
            dao.insertGroupMessage("g1", message, 1L, null);
        }
        AppServerStandIn.answerNext("/v2/api/group/chat/messages", "{\"requireVip\":1,\"maxSeq\":3,\"messages\":[]}");
        GroupChatActivity chat = openGroupChat();
        AppStart.waitFor(() -> AppStart.answered(chat.findViewById(R.id.chatFamilyGroupActivity_sfl_state)));
        PullToRefreshRecyclerView content = chat.findViewById(R.id.chatFamilyGroupActivity_ptr_content);
        // the three messages, and no loading row above them
        assertEquals(3, content.getRefreshableView().getAdapter().getItemCount());
        assertEquals(PullToRefreshBase.Mode.DISABLED, content.getMode());
    }

    private static boolean panelShown(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserPanelDialog) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void typedTextIsSentToTheGroupShownAndStored() throws Exception {
        GroupChatActivity activity = openGroupChat();
        RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.chatFamilyGroupActivity_ptr_content)).getRefreshableView();
        AppStart.waitFor(() -> AppStart.answered(activity.findViewById(R.id.chatFamilyGroupActivity_sfl_state)));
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
