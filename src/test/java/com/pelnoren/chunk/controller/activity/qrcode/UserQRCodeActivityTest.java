package com.pelnoren.chunk.controller.activity.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.controller.activity.logo.LogoActivity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

/** My QR code, opened from the Me tab's drawer: the card comes from the server, is drawn, and is saved as a picture of the card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserQRCodeActivityTest {

    @Test
    public void myCardShowsTheCodeFromTheServerAndIsSavedAsAPicture() throws Exception {
        AppStart.mountStorage();
        Activity home = AppStart.runStart(LogoActivity.class, PelnoRenActivity.class);
        home.findViewById(R.id.homeTabMe).performClick();
        AppStart.waitFor(() -> home.findViewById(R.id.myProfileHeadIvTitleMore) != null);
        home.findViewById(R.id.myProfileHeadIvTitleMore).performClick();
        home.findViewById(R.id.includeDrawerSettingTvCode).performClick();
        UserQRCodeActivity activity = AppStart.nextScreen(UserQRCodeActivity.class).get();
        ImageView qrCodeView = activity.findViewById(R.id.qrCodeView);
        AppStart.waitFor(() -> qrCodeView.getDrawable() != null && qrCodeView.getHeight() > 0);

        assertTrue(qrCodeView.getDrawable() instanceof BitmapDrawable);
        // 3: the content is shown
        assertEquals(StateFrameLayout.STATE.SUCCESS, ((StateFrameLayout) activity.findViewById(R.id.stateFrameLayout)).getState());

        // the save writes the card (code, avatar, name, id) to the gallery, on this test's fresh storage
        ContentResolver resolver = activity.getContentResolver();
        activity.findViewById(R.id.saveBtn).performClick();
        AppStart.waitFor(() -> !shadowOf(resolver).getUpdateStatements().isEmpty());
        ShadowContentResolver.UpdateStatement saved = shadowOf(resolver).getUpdateStatements().get(0);
        BitmapFactory.Options picture = new BitmapFactory.Options();
        picture.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(resolver.openInputStream(saved.getUri()), null, picture);
        View card = activity.findViewById(R.id.saveBtnView);
        assertTrue(card.getHeight() > qrCodeView.getHeight());
        assertEquals(card.getWidth() + "x" + card.getHeight(), picture.outWidth + "x" + picture.outHeight);
    }
}
