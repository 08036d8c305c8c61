package com.pelnoren.branch.analysis;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import io.branch.referral.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The jump data of the deep link that opened the app comes out of the Branch wrapper, as PelnoRenActivity reads it. */
@RunWith(RobolectricTestRunner.class)
public class BranchManagerTest {

    @Test
    public void deepLinkParametersComeOut() {
        Context context = RuntimeEnvironment.getApplication();
        // the Branch key entry that the app's manifest carries (a placeholder: no request leaves)
        Bundle metaData = new Bundle();
        metaData.putString("io.branch.sdk.BranchKey", "key_test_placeholder");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
        BranchManager.ins().init(false, context, "google", null);
        // what the Branch SDK keeps of the session that a deep link opened
        PrefHelper.getInstance(context).setSessionParams("{\"+clicked_branch_link\":true,\"jumpData\":\"party://room/1001\"}");

        assertEquals("party://room/1001", BranchManager.ins().getLastSessionData("jumpData"));
    }

    /** Links shared after another user signs in carry that user's id as their feature. */
    @Test
    public void shareToolsFollowTheSignedInUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("io.branch.sdk.BranchKey", "key_test_placeholder");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
        BranchManager.ins().setUserId(context, "1001");
        BranchManager.ins().getShareTools();
        BranchManager.ins().setUserId(context, "2002");

        Field feature = BranchShareTools.class.getDeclaredField("feature");
        feature.setAccessible(true);
        assertEquals("2002", feature.get(BranchManager.ins().getShareTools()));
    }
}
