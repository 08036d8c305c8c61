package com.pelnoren.chunk.controller.activity.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My QR code: the card comes from the server and its code is drawn on the screen. */
@RunWith(RobolectricTestRunner.class)
public class UserQRCodeActivityTest {

    @Test
    public void myCardShowsTheCodeFromTheServer() {
        SignedInUser.signIn(7, false);
        UserQRCodeActivity activity = Robolectric.buildActivity(UserQRCodeActivity.class).setup().get();
        ImageView qrCodeView = activity.findViewById(R.id.qrCodeView);
        AppStart.waitFor(() -> qrCodeView.getDrawable() != null);

        assertTrue(qrCodeView.getDrawable() instanceof BitmapDrawable);
        // 3: the content is shown
        assertEquals(3, ((StateFrameLayout) activity.findViewById(R.id.stateFrameLayout)).getState());
    }
}
