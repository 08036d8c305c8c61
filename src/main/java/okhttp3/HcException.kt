/*
 * Holds two IllegalArgumentException types for illegal header names and values.
 */
package okhttp3

/**
 * 请求头校验相关异常。
 */
class HcException {

    class HeaderNameIllegalException(msg:String?):IllegalArgumentException(msg)

    class HeaderValueIllegalException(msg:String?):IllegalArgumentException(msg)
}
