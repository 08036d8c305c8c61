package com.pelnoren.chunk.app.tools.v2.upload.info;

/**
 * Cancel flag polled by the uploader. It is not volatile, so a cancel made on another thread is
 * not guaranteed to be seen.
 */
public class CancelTask {
    private boolean cancel = false;

    public void cancel(){
        cancel = true;
    }

    public boolean isCancel(){
        return cancel;
    }
}
