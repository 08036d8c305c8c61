// Stand-in for Tencent AAI speech SDK's LoggerListener (not served by Maven Central).
package com.tencent.aai.log;

public interface LoggerListener {

    void onLogInfo(String message);
}
