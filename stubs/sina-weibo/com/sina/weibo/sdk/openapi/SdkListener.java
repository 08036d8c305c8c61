// Stand-in for the Sina Weibo SDK's SdkListener (not served by Maven Central).
package com.sina.weibo.sdk.openapi;

public interface SdkListener {

    void onInitSuccess();

    void onInitFailure(Exception e);
}
