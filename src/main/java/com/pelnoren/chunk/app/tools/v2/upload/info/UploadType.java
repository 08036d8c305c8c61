/*
 * String names for the two upload backends, qiniu and s3.
 */
package com.pelnoren.chunk.app.tools.v2.upload.info;

public class UploadType {
    public final static String QINIU = "qiniu";
    public final static String AWS = "s3";
}
