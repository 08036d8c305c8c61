package com.pelnoren.chunk.controller.activity.users.me;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.widget.InputView;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Me > details > nickname: the user edits the nickname and submits it to the server. */
@RunWith(RobolectricTestRunner.class)
public class UserModifyNicknameActivityTest {

    /**
     * The server refuses the new nickname; the user's name stays the one to compare with, so
     * submit is off for the unchanged name and on for the refused one typed again.
     */
    @Test
    public void aRefusedNicknameKeepsTheOldNameAsTheUnchangedOne() {
        SignedInUser.signIn(1001, false);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UserModifyNicknameActivity.class)
                .putExtra("user_nickname", "Ada");
        UserModifyNicknameActivity activity = Robolectric.buildActivity(UserModifyNicknameActivity.class, start).setup().get();
        InputView input = activity.findViewById(R.id.inputView);
        TextView submit = ((TopView) activity.findViewById(R.id.topview)).getRightTextView();

        input.getInputEditText().setText("Bobby");
        assertTrue(submit.isClickable());
        AppServerStandIn.failNext("/api/user/information", 10, "refused");
        submit.performClick();
        AppStart.waitFor(() -> "refused".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.isFinishing());

        input.getInputEditText().setText("Ada");
        assertFalse(submit.isClickable());
        input.getInputEditText().setText("Bobby");
        assertTrue(submit.isClickable());
    }
}
