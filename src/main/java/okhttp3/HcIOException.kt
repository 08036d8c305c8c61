package okhttp3

import java.io.IOException

/**
 * 携带失败域名与错误码的 IOException
 */
class HcIOException(val host: String, val code: Int, msg:String?): IOException(msg) {
}
