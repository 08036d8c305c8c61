package com.pelnoren.chunk.controller.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.im.message.PrivateGiveMessage;
import com.pelnoren.chunk.app.im.message.PrivateTextMessage;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.controller.activity.users.login.LoginCheckActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.chunk.model.room.BaseUserEntity;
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
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * In a one-to-one chat the user types a text and taps send: the message shows in the chat list
 * and is stored in the conversation; a visitor is sent to log in instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void typedTextIsSentShownAndStored() {
        SignedInUser.signIn(1001, true);
        BaseUserEntity friend = new BaseUserEntity(2002, "Friend", "", 1, 1, 0L, 0, 0L, 0, 0, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("base_user_entity", friend);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.chatActivity_ptr_content)).getRefreshableView();
        AppStart.waitFor(() -> AppStart.answered(activity.findViewById(R.id.chatActivity_sfl_state)));
        int before = list.getAdapter().getItemCount();

        ((EditText) activity.findViewById(R.id.chatActivity_et_textInput)).setText("hello there");
        activity.findViewById(R.id.chatActivity_tv_send).performClick();
        AppStart.waitFor(() -> list.getAdapter().getItemCount() > before);

        assertEquals(before + 1, list.getAdapter().getItemCount());
        // the sent message's row is seen in the list
        View row = list.getLayoutManager().findViewByPosition(before);
        assertTrue(row.getHeight() > 0 && row.getBottom() <= list.getHeight());
        PrivateTextMessage stored = (PrivateTextMessage) IMManagerParty.instance().getExtChat()
                .getOrCreateConversation(friend).queryNewestMessages(1, BaseUserConfig.ins().newUserEntity()).get(0);
        assertEquals("hello there", stored.getText());
    }

    @Test
    public void visitorTappingSendIsAskedToLogInAndNothingIsSent() {
        SignedInUser.signIn(1001, true);
        BaseUserConfig.ins().updateLoginFlavourCode(OtherConfig.LoginType.Visitor);
        BaseUserEntity friend = new BaseUserEntity(2002, "Friend", "", 1, 1, 0L, 0, 0L, 0, 0, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("base_user_entity", friend);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        AppStart.waitFor(() -> AppStart.answered(activity.findViewById(R.id.chatActivity_sfl_state)));

        ((EditText) activity.findViewById(R.id.chatActivity_et_textInput)).setText("hello there");
        activity.findViewById(R.id.chatActivity_tv_send).performClick();
        AppStart.waitFor(() -> false, 5_000);

        assertEquals(LoginCheckActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(IMManagerParty.instance().getExtChat().getOrCreateConversation(friend)
                .queryNewestMessages(1, BaseUserConfig.ins().newUserEntity()).isEmpty());
    }

    /**
     * A tap on the emoji button opens the emoji panel at the screen's foot, with the message list
     * keeping its height above it (the panel filled the list's column, which was 0 px); two emoji
     * tapped in it and sent go out as the text message.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void emojiPanelOpensUnderTheListAndTwoTappedEmojiAreSent() {
        SignedInUser.signIn(1001, true);
        BaseUserEntity friend = new BaseUserEntity(2002, "Friend", "", 1, 1, 0L, 0, 0L, 0, 0, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("base_user_entity", friend);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.chatActivity_ptr_content)).getRefreshableView();
        AppStart.waitFor(() -> AppStart.answered(activity.findViewById(R.id.chatActivity_sfl_state)));
        int before = list.getAdapter().getItemCount();

        VoiceChatRoomActivityTest.tap(activity.findViewById(R.id.chatActivity_iv_emoji));
        View panel = activity.findViewById(R.id.soft_keyboard_emoji_container_id);
        ViewGroup[] grid = new ViewGroup[1];
        AppStart.waitFor(() -> (grid[0] = panel.findViewById(R.id.faceView)) != null && grid[0].getChildCount() > 1
                && panel.getTranslationY() == 0 && !panel.isLayoutRequested());
        int[] panelAt = new int[2];
        int[] listAt = new int[2];
        panel.getLocationOnScreen(panelAt);
        list.getLocationOnScreen(listAt);
        assertEquals(activity.getWindow().getDecorView().getHeight(), panelAt[1] + panel.getHeight());
        assertTrue("the list keeps its height above the panel", list.getHeight() > panel.getHeight() / 2
                && listAt[1] + list.getHeight() <= panelAt[1]);

        TextView first = grid[0].getChildAt(0).findViewById(R.id.faceView);
        TextView second = grid[0].getChildAt(1).findViewById(R.id.faceView);
        // a user's pause between taps: the bar's buttons drop a click within 0.5 s of the last one
        for (View control : new View[]{first, second, activity.findViewById(R.id.chatActivity_tv_send)}) {
            VoiceChatRoomActivityTest.tap(control);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        AppStart.waitFor(() -> list.getAdapter().getItemCount() > before);

        PrivateTextMessage stored = (PrivateTextMessage) IMManagerParty.instance().getExtChat()
                .getOrCreateConversation(friend).queryNewestMessages(1, BaseUserConfig.ins().newUserEntity()).get(0);
        assertEquals(first.getText().toString() + second.getText(), stored.getText());
    }

    /**
     * The friend gave two cards, a red gift and a blue one: a finger's tap on each card opens its
     * dialog, whose animation shows that card's picture (the second showed the first one's).
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachOfTwoGiveCardsShowsItsOwnPictureInItsDialog() throws Exception {
        SignedInUser.signIn(1001, true);
        long now = System.currentTimeMillis();
        IMManagerParty.instance().getExtChat().onReceiveMessageByTransfer(give("g1", "Rose", picture("red", Color.RED), now - 60_000));
        IMManagerParty.instance().getExtChat().onReceiveMessageByTransfer(give("g2", "Ring", picture("blue", Color.BLUE), now - 30_000));
        AppServerStandIn.answerNext("/api/user/relationship", "{\"relationShip\":1,\"user\":{\"userId\":2002,\"nickname\":\"Friend\"}}");
        BaseUserEntity friend = new BaseUserEntity(2002, "Friend", "", 1, 1, 0L, 0, 0L, 0, 0, 0);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("base_user_entity", friend)).setup().get();
        RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.chatActivity_ptr_content)).getRefreshableView();
        AppStart.waitFor(() -> list.getChildCount() == 2);

        assertEquals(Color.RED, shownPicture(activity, list.getChildAt(0).findViewById(R.id.follow_content_layout)));
        assertEquals(Color.BLUE, shownPicture(activity, list.getChildAt(1).findViewById(R.id.follow_content_layout)));
    }

    /**
     * Taps the card and, in the frames its dialog draws as it plays, the colour of the gift
     * picture seen; then closes the dialog as the user does, on the sender's tag.
     */
    private static int shownPicture(ChatActivity activity, View card) throws InterruptedException {
        VoiceChatRoomActivityTest.tap(card);
        DialogFragment[] dialog = new DialogFragment[1];
        AppStart.waitFor(() -> (dialog[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GiveDialogLottieAnimation")) != null
                && dialog[0].getDialog() != null);
        Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[1080 * 1920];
        int seen = Color.TRANSPARENT;
        for (int t = 0; t < 20_000 && seen == Color.TRANSPARENT; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            dialog[0].getDialog().getWindow().getDecorView().draw(new Canvas(frame));
            frame.getPixels(pixels, 0, 1080, 0, 0, 1080, 1920);
            for (int pixel : pixels) {
                seen = pixel == Color.RED || pixel == Color.BLUE ? seen | pixel : seen;
            }
            Thread.sleep(10);
        }
        // the sender's tag, which closes the dialog, shows 3.5 s after the animation began
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        VoiceChatRoomActivityTest.tap(dialog[0].getView().findViewById(R.id.rlTagView));
        AppStart.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("GiveDialogLottieAnimation") == null);
        return seen;
    }

    /** A give card the friend sent, with its gift's picture. */
    private static PrivateGiveMessage give(String id, String gift, String picture, long sent) throws Exception {
        JSONObject content = new JSONObject().put("type", 21).put("giftName", gift).put("giftImage", picture).put("text", "For you").put("productType", "car");
        JSONObject message = new JSONObject().put("action", "CHAT_PRIVATE").put("client", "android").put("sendTime", sent)
                .put("sender", new JSONObject().put("userId", 2002).put("nickname", "Friend")).put("content", content);
        return new PrivateGiveMessage.Builder(1, id, message, content).build();
    }

    /** A plain picture of one colour, as a file the app's image loader reads. */
    private static String picture(String name, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getAbsolutePath();
    }
}
