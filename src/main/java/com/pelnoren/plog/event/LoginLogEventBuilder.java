/*
 * Fluent builder that collects login event fields and passes them to LoginLogEvent's constructor,
 * setAction and setBelongUserId in one step.
 */
package com.pelnoren.plog.event;

public class LoginLogEventBuilder {
    /**
     * Stays 0 unless time() is called, and an event with time 0 fails assertAvailable.
     */
    private long time;
    private String transactionID;
    private String ctx_action;
    private String ctx_result;
    private String ctx_msg;
    private String ctx_vendor;
    private int belongUserId = Integer.MIN_VALUE;
    String name = Type.Module.login;

    public LoginLogEventBuilder time(long time) {
        this.time = time;
        return this;
    }

    public LoginLogEventBuilder transactionID(String transactionID) {
        this.transactionID = transactionID;
        return this;
    }

    public LoginLogEventBuilder action(String ctx_action) {
        this.ctx_action = ctx_action;
        return this;
    }

    public LoginLogEventBuilder vendor(String vendor) {
        this.ctx_vendor = vendor;
        return this;
    }

    public LoginLogEventBuilder msg(String msg) {
        this.ctx_msg = msg;
        return this;
    }

    public LoginLogEventBuilder result(String ctx_result) {
        this.ctx_result = ctx_result;
        return this;
    }

    public LoginLogEventBuilder setBelongUserId(int userId) {
        this.belongUserId = userId;
        return this;
    }

    public LoginLogEvent build(){
        // setAction runs during build, so action, result, vendor and transactionID must all be set
        // first or build throws NullPointerException; msg may be left null.
        return new LoginLogEvent(time , transactionID).setAction(ctx_action, ctx_result, ctx_vendor, ctx_msg)
                .setBelongUserId(belongUserId);
    }

}
