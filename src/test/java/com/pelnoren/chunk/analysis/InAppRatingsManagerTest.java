package com.pelnoren.chunk.analysis;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/** The in-app review cannot be had (the store here is not Google's own): the store page opens instead, once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InAppRatingsManagerTest {

    @Test
    public void aFailedReviewRequestOpensTheStoreOnce() throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        packages.addActivityIfNotPresent(store);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(store, launcher);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new InAppRatingsManager().score(activity);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shown = shadowOf(activity);
        assertNotNull(shown.getNextStartedActivity());
        assertNull(shown.getNextStartedActivity());
    }
}
