package com.pelnoren.http.client.handler;

/**
 * 用于返回字符串数据的请求处理回调类
 */
public abstract class StringHttpResponseHandler extends AsyncHttpResponseHandler<String> {

    protected StringHttpResponseHandler(int respParseType) {
        super(respParseType);
    }

    /**
     * 此方法在子线程处理，处理完成等待回调至主线程
     * 用于适用各种数据处理的方式作用
     *
     * @param bytes 返回值byte[]
     * @return <T>
     * @throws Throwable 任何异常都会当网络异常处理
     */
    @Override
    protected String processData(byte[] bytes, int respParseType) throws Throwable {
        // Decodes with the charset from getCharset; any exception here is reported as a network
        // failure, per the note above.
        return new String(bytes, getCharset());
    }
}
