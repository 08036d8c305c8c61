/*
 * Unchecked exception thrown when the caller's source may not use an HcAgent method.
 */
package com.dravoza.pelnoren;

/**
 * <p>
 * 好唱sdk-exception
 */
public class HcIllegalAccessException extends RuntimeException {

    public HcIllegalAccessException(String msg) {
        super(msg);
    }
}
