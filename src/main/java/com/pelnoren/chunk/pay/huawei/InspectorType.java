/*
 * String tags naming what triggered an inspector check, passed to AbsPayCore.Inspector.check;
 * HuaweiPayManager.Inspector uses the two silent tags.
 */
package com.pelnoren.chunk.pay.huawei;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface InspectorType {

    String PayBefore = "payBefore";
    String PayBeforeLocal = "payBeforeLocal";
    String PayAfter = "payAfter";
    String PayAfterSubsOwned = "payAfterSubsOwned";
    String SilentUser = "silentUser";
    String SilentMain = "silentMain";

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface Def {}
}
