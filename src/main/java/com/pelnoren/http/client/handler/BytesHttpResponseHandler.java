/*
 * Byte-array response handler whose processData returns the body array unchanged and ignores
 * respParseType.
 */
package com.pelnoren.http.client.handler;

/**
 * 用于返回字节数组数据的请求处理回调类
 */
public abstract class BytesHttpResponseHandler extends AsyncHttpResponseHandler<byte[]> {

    protected BytesHttpResponseHandler(int respParseType) {
        super(respParseType);
    }

    /**
     * 此方法在子线程处理，处理完成等待回调至主线程
     *
     * @param bytes 返回值byte[]
     * @return 原样返回的byte[]
     */
    @Override
    protected byte[] processData(byte[] bytes, int respParseType) {
        return bytes;
    }
}
