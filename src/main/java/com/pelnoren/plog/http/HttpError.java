/*
 * Error codes in ErrNo are paired by member name with Chinese messages in Error; for example,
 * Reject is 2001.
 */
package com.pelnoren.plog.http;

public class HttpError {
    public interface ErrNo{
        int Success = 0;
        int FormatError = 1001;
        int ParamMiss = 1000;
        int Reject = 2001;
    }
    public interface Error{
        String Success = "成功";
        String FormatError = "events格式解析失败";
        String ParamMiss = "缺少参数";
        String Reject = "接口拒绝访问";
    }
}
