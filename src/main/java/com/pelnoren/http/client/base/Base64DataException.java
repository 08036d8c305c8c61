package com.pelnoren.http.client.base;

import java.io.IOException;

/**
 * Exception thrown by the Base64 utilities to identify that a Base64 array is
 * invalid.
 */
public class Base64DataException extends IOException {

    /**
     * Fixed so serialized instances stay compatible across builds of this class.
     */
    private static final long serialVersionUID = 1442765851546517775L;

    /**
     * Constructs a new exception with the specified detail message. The error
     * detail message is saved for later retrieval by the Throwable.getMessage()
     * method.
     * 
     * @param message
     *            The error detail message.
     */
    public Base64DataException(String message) {
        super(message);
    }
}
