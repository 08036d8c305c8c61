package com.pelnoren.chunk.app.tools.v2.upload.info;

/**
 * Cancel flag polled by the uploader. It is volatile, so a cancel made on another thread is
 * seen by the uploader.
 */
public class CancelTask {
    private volatile boolean cancel = false;

    public void cancel(){
        cancel = true;
    }

    public boolean isCancel(){
        return cancel;
    }
}
