package org.nanohttpd.protocols.http;

/**
 * Listener interface that can be used to react on progress for the file upload.
 */

public interface IProgressListener {

    /**
     * The progress of the upload has changed
     *
     * @param pBytesRead      The total number of bytes, which have been read so far.
     * @param pTotalBytes     the total number of bytes, which are to be read.
     */
    void onProgress(long pBytesRead, long pTotalBytes);
}
