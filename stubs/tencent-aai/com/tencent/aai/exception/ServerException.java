// Stand-in for Tencent AAI speech SDK's ServerException (not served by Maven Central).
package com.tencent.aai.exception;

public class ServerException extends Exception {

    public ServerException(String message) {
        super(message);
    }
}
