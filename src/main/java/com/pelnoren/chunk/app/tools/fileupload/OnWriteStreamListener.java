/*
 * Receives the byte count of each chunk written to an upload stream.
 */
package com.pelnoren.chunk.app.tools.fileupload;

interface OnWriteStreamListener {
    void onWriteStream(int length);
}
