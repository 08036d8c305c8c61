/*
 * Lists the payment methods with the vendor string each one sends to the server. It also maps
 * those strings back to constants, exactly and case-sensitively. Not every value equals its
 * constant's name: payermax_e_wallet sends "e_wallet".
 */
package com.pelnoren.chunk.pay;

import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.CollectionUtils;

public enum PayMethod {
    AliPay("alipay"), WXPay("weixin"), GOOGLE("google"), MY_CARD("mycard"),Huawei("huawei"), CreditCard("creditcard"),
    payermax_barcode("payermax_barcode"),
    payermax_e_wallet("e_wallet"),
    payermax_e_bank("e_bank"),
    atm_newebpay("atm_newebpay"),
    cc_newebpay("cc_newebpay");

    public final String value;

    PayMethod(String val) {
        value = val;
    }

    /**
     * Matches the exact, case-sensitive value: "weixin" gives WXPay, while "WeiXin" or null give
     * null.
     */
    public static PayMethod getType(String value) {
        PayMethod[] values = values();
        for (PayMethod type : values) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }

    /**
     * True if any non-empty entry equals this method's value. A null or empty array gives false.
     */
    public boolean has(String[] methods) {
        if (!CollectionUtils.isEmpty(methods)) {
            for (String method : methods) {
                if (TextUtils.isEmpty(method)) continue;
                if (value.equals(method)) {
                    return true;
                }
            }
        }
        return false;
    }
}
