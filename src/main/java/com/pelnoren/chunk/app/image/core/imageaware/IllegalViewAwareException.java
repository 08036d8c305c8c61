package com.pelnoren.chunk.app.image.core.imageaware;

/**
 * Unchecked exception, as a subclass of IllegalArgumentException, holding only a detail message.
 */
public class IllegalViewAwareException extends IllegalArgumentException {
    public IllegalViewAwareException(String detailMessage) {
        super(detailMessage);
    }
}
