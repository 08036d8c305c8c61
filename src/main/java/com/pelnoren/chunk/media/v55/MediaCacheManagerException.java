/*
 * Checked exception that MediaCacheManager.onCache throws when a request is not usable or the
 * cache pool has shut down.
 */
package com.pelnoren.chunk.media.v55;

class MediaCacheManagerException extends Exception {

    private static final long serialVersionUID = 1738727754570987647L;

    public MediaCacheManagerException(String message) {
        super(message);
    }

    public MediaCacheManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public MediaCacheManagerException(Throwable cause) {
        // Uses the cause's toString as the message, or null when the cause is null.
        super(cause == null ? null : cause.toString(), cause);
    }
}
