// Stand-in for the QQ open SDK's Constants (not served by Maven Central).
package com.tencent.connect.common;

public class Constants {

    public static final int REQUEST_LOGIN = 11101;
    public static final int ACTIVITY_OK = -1;
}
