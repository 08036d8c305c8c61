/*
 * Lists the phone-login states, each pairing a server string with a behavior label; screens pass a
 * state through an Intent as its ordinal, rebuild it with look(int), and look(String) maps a
 * server string back to a state.
 */
package com.pelnoren.chunk.controller.activity.login.mobile;

/**
 * <p>
 * 手机登陆状态
 * 其中新用户、无密码、已有密码对应服务器查询接口，不可扩展
 * 绑定、换绑只有本地接口存在，不可修改
 * 如要扩展非接口返回的状态，请在此之下定义，否则序列化结果转为int时存在bug
 * </p >
 */
public enum PhoneLoginStatus {
    NewUser("newUser", "login"),//此状态保证序列在前三位置，新用户
    NoPassword("noPassword", "setPassword"),//此状态保证序列在前三位置，无密码
    HasPassword("hasPassword", "findPassword"),//此状态保证序列在前三位置，已有密码
    Bind("", "bind"),//手机号绑定状态
    Exchange("", "changBind"),//手机号换绑状态
    ;

    public final String serverStr;

    public final String behavior;

    PhoneLoginStatus(String serverStr, String beha) {
        this.serverStr = serverStr;
        this.behavior = beha;
    }

    /**
     * Returns the first constant in declaration order whose serverStr equals flag; a null flag or
     * no match gives null.
     */
    public static PhoneLoginStatus look(String flag) {
        if (flag != null) {
            PhoneLoginStatus[] values = PhoneLoginStatus.values();
            for (PhoneLoginStatus value : values) {
                if (value != null) {
                    if (flag.equals(value.serverStr)) {
                        return value;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Indexes 0 to 4 return that constant; negative or larger values give null, e.g. look(5).
     */
    public static PhoneLoginStatus look(int ordinal) {
        if (ordinal >= 0) {
            PhoneLoginStatus[] values = PhoneLoginStatus.values();
            if (ordinal < values.length) {
                return values[ordinal];
            }
        }
        return null;
    }

}
