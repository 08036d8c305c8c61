/*
 * Login log event: it is built from a time and a transaction ID and gets its context through
 * setAction, which also computes a size estimate. toJsonObject then writes time, name and
 * transactionID at the top level, with a nested ctx object.
 */
package com.pelnoren.plog.event;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginLogEvent extends LogEvent{

    private long time;
    private String transactionID;
    private String ctx_vendor;
    private String ctx_result;
    private String ctx_action;
    private String ctx_msg;
    /**
     * Integer.MIN_VALUE until setBelongUserId is called.
     */
    private int belongUserId = Integer.MIN_VALUE;
    String name = Type.Module.login;

    public LoginLogEvent(long time, String transactionID) {
        this.time = time;
        this.transactionID = transactionID;
    }

    public LoginLogEvent setAction(String action, String result, String vendor, String msg) {
        ctx_action = action;
        ctx_result = result;
        ctx_vendor = vendor;
        ctx_msg = msg;
        // Only msg may be null here; a null action, result, vendor or transactionID throws
        // NullPointerException. Example: LoginStart, ok, qq, Login, a null msg and an 8-char ID
        // add up to 27, then 27 + 8 + 182 = 217.
        eventSize = ctx_action.length()+ctx_result.length()+ctx_vendor.length()
                +name.length()+(ctx_msg==null?0:ctx_msg.length())+transactionID.length();
        eventSize += Build.VERSION.SDK_INT>=24? 8 : 8;
        eventSize += 182;
        return this;
    }

    public LoginLogEvent setBelongUserId(int userId){
        this.belongUserId = userId;
        return this;
    }

    public int getBelongUserId(){
        return belongUserId;
    }

    public long getTime(){
        return time;
    }

    @Override
    public boolean assertAvailable() {
        // Checks only time and name; the ctx fields are not checked.
        return time > 0 && !TextUtils.isEmpty(name);
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", time);
            jsonObject.put("name", name);
            jsonObject.put("transactionID", transactionID);
            JSONObject jsonObjectCtx = new JSONObject();
            jsonObjectCtx.put("action", ctx_action);
            jsonObjectCtx.put("result", ctx_result);
            jsonObjectCtx.put("vendor", ctx_vendor);
            // A null msg becomes an empty string, so ctx always carries a msg key.
            jsonObjectCtx.put("msg", ctx_msg==null?"":ctx_msg);
            jsonObject.put("ctx", jsonObjectCtx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
