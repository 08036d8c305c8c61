package com.pelnoren.chunk.controller.activity.login.email;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Email registration: the form is sent only when both the address and the password are in. */
@RunWith(RobolectricTestRunner.class)
public class RegisteredEmailActivityTest {

    @Test
    public void theDoneKeyWithoutAnEmailSendsNothing() {
        RegisteredEmailActivity activity = Robolectric.buildActivity(RegisteredEmailActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.mobileNum);
        EditText password = activity.findViewById(R.id.mobileCheckCode);
        password.setText("secret123");
        assertFalse(activity.findViewById(R.id.btnRegLoginView).isEnabled());

        // the keyboard's done key on the password, with no address typed
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();

        // no registration went out: the form was not locked for a request and the address can be typed
        assertTrue(email.isEnabled());
        assertTrue(password.isEnabled());
    }
}
