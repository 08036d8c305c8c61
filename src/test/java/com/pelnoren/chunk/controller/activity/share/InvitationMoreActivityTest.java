package com.pelnoren.chunk.controller.activity.share;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanyUpdateActivityTest;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Inviting more friends to a room: the friend list marks who is online and who is not. */
@RunWith(RobolectricTestRunner.class)
public class InvitationMoreActivityTest {

    /** An offline friend's name carries the grey dot, an online friend's the green one. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void offlineFriendShowsTheGreyDot() {
        SignedInUser.signIn(7, false);
        AppServerStandIn.answerNext("/api/chat/friends", "{\"friends\":[{\"userId\":21,\"nickname\":\"Bars Olek\",\"isOnline\":1},"
                + "{\"userId\":22,\"nickname\":\"Bars Mira\",\"isOnline\":0}]}");
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, InvitationMoreActivity.class).putExtra("roomCode", "8801").putExtra("roomId", "301");
        InvitationMoreActivity activity = Robolectric.buildActivity(InvitationMoreActivity.class, intent).setup().get();
        View list = activity.findViewById(R.id.refresh_friends_list);
        AppStart.waitFor(() -> AppStart.textsOf(list).contains("Bars Mira"));

        assertEquals(colour(ContextCompat.getDrawable(app, R.drawable.circle_point_grey)), dotColour(list, "Bars Mira"));
        assertEquals(colour(ContextCompat.getDrawable(app, R.drawable.circle_point_green)), dotColour(list, "Bars Olek"));
    }

    private static int dotColour(View list, String name) {
        return colour(((TextView) AccompanyUpdateActivityTest.textView(list, name)).getCompoundDrawables()[2]);
    }

    private static int colour(Drawable dot) {
        return ((GradientDrawable) dot).getColor().getDefaultColor();
    }
}
