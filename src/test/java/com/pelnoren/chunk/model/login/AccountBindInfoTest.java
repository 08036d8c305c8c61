package com.pelnoren.chunk.model.login;

import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A bind info without a user region survives a trip through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindInfoTest {

    @Test
    public void bindInfoWithoutRegionIsRestoredFromParcel() {
        Parcel parcel = Parcel.obtain();
        new AccountBindInfo().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        AccountBindInfo restored = AccountBindInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertNull(restored.getUserRegion());
    }
}
