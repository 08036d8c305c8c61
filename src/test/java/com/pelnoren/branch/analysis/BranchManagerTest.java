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
}
