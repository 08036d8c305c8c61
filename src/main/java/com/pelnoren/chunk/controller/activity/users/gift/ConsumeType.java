/*
 * Integer codes 0 to 4 for record categories, plus a marker annotation allowed on fields, methods,
 * parameters and local variables that hold such a code.
 */
package com.pelnoren.chunk.controller.activity.users.gift;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface ConsumeType {

    int type_receive_gift=0;//收到的礼物
    int type_send_gift=1;//送出的礼物
    int type_recharge=2;//充值
    int type_red_envelope=3;//红包
    int type_other=4;//其他

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface ConsumeTypeDef{};
}
