/*
 * Callback contract for one upload, typed by the argument that identifies the upload and the
 * result it yields. It also defines the codes handed to onError when the upload fails.
 */
package com.pelnoren.chunk.app.tools.fileupload;

public interface OnUploadListener<ARG, RESULT> {

    void onStart(ARG argument);

    void onWaitting(ARG argument);

    void onPercentChange(ARG argument, int percent);

    void onComplete(ARG argument, RESULT result);

    void onError(ARG argument, UploadCodeEnum error);

    public static enum UploadCodeEnum {
        success,
        fileNotExist,
        requestMethodeError,
        uploadException,
        applyFail,
        completeFail,
        canceled,
        networkError,
        fileTamper,
        playListIdEmpty
    }
}
