// Stand-in for Tencent AAI speech SDK's ClientException (not served by Maven Central).
package com.tencent.aai.exception;

public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }
}
