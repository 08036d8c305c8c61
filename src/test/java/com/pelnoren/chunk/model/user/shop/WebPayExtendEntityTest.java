package com.pelnoren.chunk.model.user.shop;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The payment vendors of a pay entity are still offered after it is passed through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class WebPayExtendEntityTest {

    @Test
    public void parcelledEntityKeepsItsPaymentVendors() throws Exception {
        WebPayExtendEntity entity = new WebPayExtendEntity();
        entity.initSelf(new JSONObject("{\"paymentVendors\":[{\"code\":\"google\"},{\"code\":\"payermax\"}]}"));
        Parcel parcel = Parcel.obtain();
        entity.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        WebPayExtendEntity restored = WebPayExtendEntity.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(2, restored.paymentVendorsEntitiesArrays().length);
    }
}
