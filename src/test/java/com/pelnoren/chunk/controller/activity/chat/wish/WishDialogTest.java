package com.pelnoren.chunk.controller.activity.chat.wish;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.share.v2.ShareContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The wish window over a screen that is turned: the screen comes back without it, and without a crash. */
@RunWith(RobolectricTestRunner.class)
public class WishDialogTest {

    @Test
    public void aTurnedScreenComesBackWithoutTheWishWindow() {
        SignedInUser.signIn(1, false);
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        ShareContract.Wish wish = new ShareContract.Wish();
        wish.productId = 3;
        wish.giftName = "Rose";
        WishDialog.show(screen.get(), null, wish);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("WishDialog"));

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("WishDialog"));
    }
}
