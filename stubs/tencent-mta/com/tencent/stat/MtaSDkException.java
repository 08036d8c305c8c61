// Stand-in for Tencent MTA analytics' MtaSDkException (not served by Maven Central).
package com.tencent.stat;

public class MtaSDkException extends Exception {

    public MtaSDkException(String message) {
        super(message);
    }
}
