package org.nanohttpd;

/**
 * Error number and message that the upload page shows for a rejected or failed import.
 */
public class ResponseInfo {
    private final int errNo;
    private final String errMsg;

    public ResponseInfo(int errNo, String errMsg) {
        this.errNo = errNo;
        this.errMsg = errMsg;
    }

    public int getErrNo() {
        return errNo;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
