package okhttp3

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownServiceException

/**
 * 将网络层 IO 异常回调给上层
 **/
class HCIntercept(private val callback: ICallbackListener) {
    /**
     * 连接建立失败回调
     *
     * @param call Call 对象
     * @param address 目标地址（域名/IP + 端口等）
     * @param e 底层连接异常
     */
    private fun onConnectFailed(
        call: Call,
        address: InetSocketAddress?,
        e: IOException
    ) {
        callback.onConnectFailed(e)
    }

    /**
     * Only one instance exists per process, and the entry points do nothing until init has run.
     */
    companion object {
        @Volatile
        private var ins: HCIntercept? = null

        /**
         * 初始化拦截器
         *
         * @param listener 失败回调
         */
        @JvmStatic
        fun init(listener: ICallbackListener) {
            // The first-null check sits outside the lock and is not repeated inside it. Racing
            // callers can therefore each create an instance, and the last one written wins. Once
            // an instance is set, later init calls are ignored.
            if (ins == null)
                synchronized(HCIntercept::class.java) {
                    ins = HCIntercept(listener)
                }
        }

        /**
         * 连接失败入口。
         *
         * @param call Call
         * @param address 目标地址（域名或 IP + 端口等）
         * @param proxy 代理（未使用）
         * @param e 底层异常；为空时不处理
         */
        fun connectFailed(
            call: Call,
            address: InetSocketAddress?,
            proxy: Proxy?,
            e: IOException?
        ) {
            // These entry points mirror OkHttp EventListener signatures. A null exception is
            // dropped before it reaches the listener.
            if (e == null) return
            ins?.onConnectFailed(call, address, e)
        }

        /**
         * 调用失败入口
         *
         * @param call Call
         * @param e 底层异常；为空时不处理
         */
        fun callFailed(call: Call, e: IOException?) {
            if (e == null) return
            ins?.onCallFailed(call, e)
        }
    }

    /**
     * 调用失败回调
     *
     * @param call Call
     * @param e 底层异常
     */
    private fun onCallFailed(call: Call, e: IOException) {
        // Only UnknownServiceException is forwarded. Every other call failure is dropped.
        if (e is UnknownServiceException) {
            val url = try {
                // 获取失败时为 null
                call.request().url.toString()
            } catch (e: Exception) {
                null
            }
            callback.onUnknownService(e, url)
        }
    }

    /** 失败回调接口 */
    interface ICallbackListener {
        /**
         * 连接失败回调（连接建立失败）
         *
         * @param e 底层 IOException
         */
        fun onConnectFailed(e: IOException)

        /**
         * 未知服务回调（UnknownServiceException）
         *
         * @param e 底层异常
         * @param url 请求 URL（获取失败时为 null）
         */
        fun onUnknownService(e: IOException, url: String?)
    }

    /** 拦截器内部异常包装（用于携带 url 等附加信息） */
    class HCInterceptException(e: IOException, url: String) : Exception(url, e)
}
