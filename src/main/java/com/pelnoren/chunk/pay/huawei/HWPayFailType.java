/*
 * Integer codes passed to IPayResultCallbackListener.onPayFail, grouped by range: small
 * request-level codes, the 50s for result states, the 100s for delivery errors and the 200s for
 * consume and pay errors.
 */
package com.pelnoren.chunk.pay.huawei;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface HWPayFailType {
    int NoneCore = 1;
    int Cancel = 4;
    int IllegalRequestArguments = 3;

    int DeliverNoneData = 100;
    int DeliverNoneSign = 101;
    int DeliverErrorJson = 102;
    int DeliverError = 103;
    int ConsumeError = 200;
    int PaySameErrorOfNet = 202;
    int PayBeforeConsumeFail = 203;

    int ResultNone = 50;
    int ResultCancel = 51;

    int ResultSubscriptionObtainOwnedFail = 56;

    int ResultOwned = 53;
    int ResultOwnedSubscription = 54;
    int ResultSubscriptionValid = 55;

    /**
     * Marker for values holding these codes; it declares no members.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface Def {}
}
