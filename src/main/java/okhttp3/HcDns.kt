/*
 * Resolves host names for OkHttp along paths chosen by a concurrent map of hosts marked as
 * damaged. An unmarked host goes to the system resolver, and if that throws UnknownHostException
 * the optional extDnsListener is tried. A marked host goes only to extDamagedDnsListener. Failures
 * are reported to dnsExceptionListener before being rethrown. Callers holding an
 * HcUnknownHostException or HcIOException pass it back to run the review listeners for its host.
 */
package okhttp3

import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern

/**
 * 自定义 Dns 查询
 *
 * - 损坏域名：使用 [extDamagedDnsListener] 解析，结果为空时抛出 DamagedHostException；
 * - 其它域名：使用系统 DNS 解析，失败后再用 [extDnsListener] 解析，仍为空时抛出 [HcUnknownHostException]。
 */
open class HcDns(private val lookupDebug : Boolean = false): Dns {
    var dnsExceptionListener: DnsExceptionListener? = null
    var extDamagedDnsListener: ExtDnsListener? = null
    var extDnsListener: ExtDnsListener? = null
    private val reviewListeners = arrayListOf<DnsReviewListener>()
    /**
     * Keys are host-name hash codes, so lookup and putDamagedHost must hash the same string. No
     * method here removes entries.
     */
    private val damagedMap = ConcurrentHashMap<Int, DamagedEntity>()

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        return try {
            if (damagedMap[hostname.hashCode()] == null) {
                // Skips the system resolver so the external fallback below runs for every unmarked
                // host.
                if(lookupDebug) { throw UnknownHostException() } // for debug 主动触发异常流程
                Dns.SYSTEM.lookup(hostname)
            } else {
                lookupExternalDnsForDamagedHost(hostname).let { // 损坏域名的，相关解析
                    if (it.isNullOrEmpty()) {
                        throw HcUnknownHostException.DamagedHostException(hostname)
                    } else {
                        it
                    }
                }
            }
        } catch (e: UnknownHostException) {
            // A marked host the external resolver could not serve is rethrown at once, without
            // trying extDnsListener.
            if (e is HcUnknownHostException.DamagedHostException) {  // 损坏域名解析失败，直接抛出
                onCallLogger(hostname, e)
                throw e
            }
            // 系统 DNS 解析失败，尝试外部 DNS 解析
            lookupExternalDns(hostname).let {
                if (it.isNullOrEmpty()) {
                    onCallLogger(hostname, e)
                    // The original exception is reported, but the thrown one keeps only its
                    // message, not its cause.
                    throw HcUnknownHostException(hostname, e.message)
                }
                it
            }
        } catch (e: NullPointerException) {
            onCallLogger(hostname, e)
            // A NullPointerException from the resolver is reported and rethrown as an
            // UnknownHostException with it as cause, so callers see one exception type.
            throw UnknownHostException("Broken system behaviour for dns lookup of $hostname").apply {
                initCause(e)
            }
        } catch (e: Throwable) {
            onCallLogger(hostname, e)
            throw e
        }
    }

    private fun lookupExternalDns(host: String): List<InetAddress>? {
        // An unset listener, or any Exception it throws, yields null; lookup treats null like an
        // empty result.
        return try {
            extDnsListener?.extLookup(host)
        } catch (ignored: Exception) {
            null
        }
    }

    private fun lookupExternalDnsForDamagedHost(host: String): List<InetAddress>? {
        return try {
            extDamagedDnsListener?.extLookup(host)
        } catch (ignored: Exception) {
            null
        }
    }

    private fun onCallLogger(host: String, throwable: Throwable?) {
        if (throwable == null)
            return
        dnsExceptionListener?.onLogThrowable(host, throwable)
    }

    fun checkHcUnknownHostException(e:HcUnknownHostException){
        onCheck(e.host)
    }

    fun checkHcIOException(e:HcIOException){
        onCheck(e.host)
    }

    /**
     * Listeners run in the order they were added, and the first one that returns true stops the
     * rest.
     */
    private fun onCheck(host: String){
        for (listener in reviewListeners) {
            if (listener.onCheckHost(host)) {
                break
            }
        }
    }

    fun addListener(listener: DnsReviewListener?) {
        if(listener == null){
            return
        }
        reviewListeners.add(listener)
    }

    fun putDamagedHost(host: String, ip: String?) {
        val hashCode = host.hashCode()
        // getOrPut on a ConcurrentMap uses putIfAbsent, so all threads add to the same entity.
        val entity = damagedMap.getOrPut(hashCode) { DamagedEntity(host) }
        // A null ip still marks the host as damaged, because the entity is already stored.
        entity.addIp(ip)
    }

    fun hasDamagedHost(host: String): Boolean {
        val hashCode = host.hashCode()
        return damagedMap.containsKey(hashCode)
    }

    class DamagedEntity(val host:String) {
        val list = ConcurrentHashMap<Int, Boolean>() // 损坏 IP 的 hashCode 集合

        fun addIp(ip:String?):DamagedEntity {
            if(ip!=null) {
                val hashCode = ip.hashCode()
                // IPs are kept only as hash codes, and adding one twice changes nothing.
                if(!list.containsKey(hashCode)){
                    list[hashCode] = true
                }
            }
            return this
        }
    }

    interface DnsReviewListener {
        /**
         * 检查解析失败的 host
         * @return true 结束监听操作 false 下个监听器继续
         */
        fun onCheckHost(host:String?):Boolean
    }

    interface ExtDnsListener {
        /** 外部 dns 查询 */
        fun extLookup(host: String): List<InetAddress>?
    }

    interface DnsExceptionListener {
        /** 异常回调*/
        fun onLogThrowable(host: String, throwable: Throwable)
    }

    object IPv4ValidatorRegex {
        /**
         * Accepts exactly four dot-separated numbers from 0 to 255, with no leading zeros and no
         * trailing dot. Null input is invalid.
         */
        private const val IPV4_PATTERN = "^(([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])(\\.(?!$)|$)){4}$"
        private val pattern = Pattern.compile(IPV4_PATTERN)
        fun isValid(input: String?): Boolean = input?.let{ pattern.matcher(it).matches() } ?: false
    }
}
