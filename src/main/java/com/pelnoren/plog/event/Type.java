/*
 * Namespace of string and int constants for log events: Module names the event type, and Login
 * groups the vendor, result, action and error values that go into a login event. The annotations
 * have source retention, so only their constant members reach compiled code.
 */
package com.pelnoren.plog.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface Type {
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.PARAMETER})
    @interface Module {
        // Used as LoginLogEvent's name and counted in its size estimate.
        String login = "Login";
    }
    interface Payment{

    }
    interface Login{
        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.FIELD, ElementType.PARAMETER})
        @interface Vendor{
            String QQ = "qq";
            String Weibo = "weibo";
            String Facebook = "facebook";
            String Google = "google";
            String Line = "line";
            String Wechat = "wechat";
            String Telephone = "telephone";
            String Mail = "mail";
        }
        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.FIELD, ElementType.PARAMETER})
        @interface Result{
            // Values for the result field of a login event's ctx.
            String Ok = "ok";
            String Error = "error";
        }
        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface Action{
            // Start and end markers grouped under Api rather than under a vendor.
            interface Api{
                String LoginStart = "LoginStart";
                String LoginEnd = "LoginEnd";
            }
            interface QQ{
                String SDKStart = "SDKStart";
                String SDKEnd = "SDKEnd";
                String UserInfoStart = "UserInfoStart";
                String UserInfoEnd = "UserInfoEnd";
                String UnionIDStart = "UnionIDStart";
                String UnionIDEnd = "UnionIDEnd";
            }

            // Vendor spells these Wechat and Weibo while the action groups use WeChat and WeiBo;
            // the strings are not linked by name.
            interface WeChat{
                String SDKStart = "SDKStart";
                String SDKEnd = "SDKEnd";
                String TokenStart = "TokenStart";
                String TokenEnd = "TokenEnd";
                String UserInfoStart = "UserInfoStart";
                String UserInfoEnd = "UserInfoEnd";
            }

            interface WeiBo{
                String SDKStart = "SDKStart";
                String SDKEnd = "SDKEnd";
                String UserInfoStart = "UserInfoStart";
                String UserInfoEnd = "UserInfoEnd";
            }
            interface Facebook{
                String SDKStart = "SDKStart";
                String SDKEnd = "SDKEnd";
                String UserInfoStart = "UserInfoStart";
                String UserInfoEnd = "UserInfoEnd";
            }
            interface Google{
                String SDKStart = "SDKStart";
                String SDKEnd = "SDKEnd";
            }
            interface Line{
                String SDKStart = "SDKStart";
                String SDKEnd = "SDKEnd";
            }
            // Start/End pairs for SendCode, CheckCode, CheckState, CodeLogin and PWDLogin.
            interface Telephone{
                String SendCodeStart = "SendCodeStart";
                String SendCodeEnd = "SendCodeEnd";
                String CheckCodeStart = "CheckCodeStart";
                String CheckCodeEnd = "CheckCodeEnd";
                String CheckStateStart = "CheckStateStart";
                String CheckStateEnd = "CheckStateEnd";
                String CodeLoginStart = "CodeLoginStart";
                String CodeLoginEnd = "CodeLoginEnd";
                String PWDLoginStart = "PWDLoginStart";
                String PWDLoginEnd = "PWDLoginEnd";
            }
            interface Mail{

            }
        }
        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.FIELD, ElementType.PARAMETER})
        @interface Errno{
            int Other = 1;
            int Cancel = 2;
            int Timeout = 3;
            int NotInstall = 4;
            int NetError = 5;

        }
    }
}
