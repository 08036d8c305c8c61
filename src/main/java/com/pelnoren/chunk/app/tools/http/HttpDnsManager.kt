/*
 * Resolves host names for an HcDns by asking public DNS resolvers directly, then reports each
 * outcome through LogApi. Ordinary lookups go to the UDP resolver group. Lookups through the
 * damaged-DNS listener go to the DoH resolver. Both paths use the system resolver instead when a
 * proxy is active. Resolved records become InetAddress lists, and each successful lookup is
 * reported with its records. Failures that reach onLogThrowable are reported by severity, and
 * plain unknown-host reports are throttled per host through a shared map.
 */
package com.pelnoren.chunk.app.tools.http

import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.JsonUtils
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.NetworkUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.qiniu.android.dns.DnsManager
import com.qiniu.android.dns.NetworkInfo
import com.qiniu.android.dns.Record
import com.qiniu.android.dns.dns.DnsUdpResolver
import com.qiniu.android.dns.dns.DohResolver
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.HcDns
import okhttp3.HcUnknownHostException
import org.json.JSONArray
import party.xlog.android.sdk.LogApi

class HttpDnsManager(private val debug: Boolean) : HcDns(debug), HcDns.DnsExceptionListener, HcDns.ExtDnsListener {


    /**
     * Maps each host to the server time of its last unknown-host report; only onLogThrowable reads
     * or writes it, to throttle those reports.
     */
    private val hostReportMap2: ConcurrentHashMap<String, Long> = ConcurrentHashMap()

    //十分钟上报一次
    private val interval = TimeUnit.MINUTES.toMillis(10)

    /**
     * Resolver group for ordinary lookups, where isDamagedDns is false.
     */
    private val udpDns: DnsManager = DnsManager(
        NetworkInfo.normal,
        arrayOf(
            DnsUdpResolver("8.8.8.8"),
            DnsUdpResolver("1.1.1.1"),
            DnsUdpResolver("2606:4700:4700::1111"),
            DnsUdpResolver("2606:4700:4700::1001")
        )
    )

    /**
     * Used only by lookups that arrive through extDamagedDnsListener.
     */
    private val dohDns: DnsManager =
        DnsManager(NetworkInfo.normal, arrayOf(DohResolver("https://cloudflare-dns.com/dns-query")))

    companion object {
        // Created eagerly with debug off, so the shared instance never writes the debug timing
        // logs.
        private val ins: HttpDnsManager = HttpDnsManager(false)

        @JvmStatic
        fun ins(): HttpDnsManager {
            return ins
        }
    }

    private constructor() : this(false)

    init {
        super.extDnsListener = this
        super.extDnsListener = this

        // Sends lookups made through the damaged-DNS path to extLookup with isDamagedDns true, so
        // they use the DoH resolver.
        super.extDamagedDnsListener = object : ExtDnsListener {
            override fun extLookup(host: String): List<InetAddress>? {
                return extLookup(host, true)
            }
        }
    }

    /**
     * 使用DNS解析
     */
    override fun extLookup(host: String): List<InetAddress>? {
        return extLookup(host,false)
    }

    /**
     * 使用DNS解析
     */
    private fun extLookup(host: String, isDamagedDns:Boolean): List<InetAddress>? {
        // With a proxy active, the system resolver answers, and any failure becomes null rather
        // than an exception.
        if (NetworkUtils.getNetworkSnapshot().hasProxy()) {
                return try {
                    Dns.SYSTEM.lookup(host)
                } catch (_: Exception) {
                    null
                }
        }
        return try {
            val begin = System.currentTimeMillis()
            val records = if (isDamagedDns) {
                dohDns.queryRecords(host)
            } else {
                udpDns.queryRecords(host)
            }
            val end = System.currentTimeMillis()
            if (null != records && records.isNotEmpty()) {

                var hijacking = false

                // For this one host on the UDP path, the first record's value is replaced, and the
                // flag keeps the debug log lines below from being written.
                if (!isDamagedDns && host == "test-node.example"){
                    val record = records[0]
                    records[0] = Record("10.0.4.222", record.type, record.ttl, record.timeStamp, record.source, record.server)
                    hijacking = true
                }

                // Record values are converted as strings. A value that InetAddress cannot resolve
                // throws, and the outer catch turns that into a null result.
                val index = queryInetAddress(records)
                val end2 = System.currentTimeMillis()
                // The first duration is the resolver query time, and the second is the time taken
                // to turn records into addresses.
                if (this.debug && !hijacking){
                    LogUtil.d("hcDns", "$host 解析耗时:${end-begin} 数量:${records.size},地址耗时:${end2-end},地址数量:${index?.size ?: 0}")
                }
                if (null == index) {
                    null
                } else {
                    val inetAddresses = mutableListOf<InetAddress>()
                    index.forEach {
                        if (null != it)
                            inetAddresses.add(it)
                    }
                    if (inetAddresses.isNotEmpty() && this.debug && !hijacking) {
                        LogUtil.d("hcDns", "$host >>>${inetAddresses.get(0)}")
                    }
                    // Reports only when at least one address was produced. The hijack field is 1
                    // for the DoH path and 0 for UDP.
                    if (inetAddresses.isNotEmpty()){
                        val map = mutableMapOf<String, Any?>()
                        map["host"] = host
                        map["hijack"] = if(isDamagedDns) 1 else 0
                        map["level"] = "normal"
                        map["type"] = if (isDamagedDns) "doh" else "udp"
                        val jsonArray = records.toJsonArray()
                        if (null != jsonArray) {
                            map["records"] = jsonArray
                        }
                        // Measures only the address conversion step, not the resolver query.
                        map["duration"] = (end2 - end)
                        val jsonObject = JsonUtils.buildJsonObject(map)
                        jsonObject?.let {
                            LogUtil.d("hcDns", it.toString())
                        }
                        LogApi.ins().report("HttpDNS", map)
                    }
                    // Returns null rather than an empty list when no address was produced, so
                    // callers see "no answer" the same way in every case.
                    if (inetAddresses.isNotEmpty()) inetAddresses else null
                }
            } else {
                null
            }
        } catch (_: Exception) {
            // Every exception in this lookup is swallowed here, so callers receive null rather
            // than a thrown error.
            null
        }
    }

    @Throws(UnknownHostException::class)
    private fun queryInetAddress(records: Array<Record>?): Array<InetAddress?>? {
        val arrays = records2Ip(records)
        return if (null == arrays || arrays.isEmpty()) {
            null
        } else {
            arrays.asSequence()
                .mapTo(mutableListOf<InetAddress?>()) {
                    // Each element is created from a record value. An empty array never reaches
                    // this step, because that case returns null above.
                    InetAddress.getByName(it)
                }
                .toTypedArray()

        }
    }

    private fun records2Ip(records: Array<Record>?): Array<String>? {
        // Returns null for both a null array and an empty one.
        if (records.isNullOrEmpty()) return null
        val list = mutableListOf<String>()
        records.forEach {
            list.add(it.value)
        }
        return if (list.size != 0) list.toTypedArray() else null
    }

    override fun onLogThrowable(host: String, throwable: Throwable) {
        // Reports nothing unless the helper app has DNS logging turned on.
        if (!HelperUtils.getHelperAppInstance().hasLogstarDNS()) {
             return
         }
        when (throwable) {
            is HcUnknownHostException.DamagedHostException ->{
                val map = mutableMapOf<String, String>()
                map["host"] = host
                map["level"] = "warning"
                LogApi.ins().report(throwable, "HttpDNS", map)
            }
            is UnknownHostException -> {
                val lastReportTime: Long = hostReportMap2[host] ?: 0
                val currentTime = TimeFormat.getServerTimeMillisByLocal()
                // This skips the report if the same host was reported within the last ten minutes.
                // For example, with last=1,000 and now=500,000, the check is 500,000−1,000−600,000
                // < 0, so the method returns. A stored 0 means the host was never reported.
                if (lastReportTime != 0L&& (currentTime -lastReportTime - this.interval) <= 0) {
                    return
                }
                hostReportMap2[host] = currentTime
                val map = mutableMapOf<String, String>()
                map["host"] = host
                map["level"] = "info"
                LogApi.ins().report(throwable, "HttpDNS", map)
            }
            else -> {
                val map = mutableMapOf<String, String>()
                map["host"] = host
                map["level"] = "error"
                LogApi.ins().report(throwable, "HttpDNS", map)
            }
        }
    }

    /**
     * Builds one JSON object per record by adding its type, value, source, server, timeStamp and
     * ttl one key at a time. A record whose object fails or comes out empty is skipped. A null
     * array returns null.
     */
    private fun Array<Record>?.toJsonArray(): JSONArray? {

        if (null != this) {
            val jsr = JSONArray()
            this.forEach {
                try {
                    val json = JsonUtils.buildJsonObject(
                        JsonUtils.buildJsonObject(
                            JsonUtils.buildJsonObject(
                                JsonUtils.buildJsonObject(
                                    JsonUtils.buildJsonObject(
                                        JsonUtils.buildJsonObject("type", it.type),
                                        "value", it.value
                                    ),
                                    "source", it.source
                                ),
                                "server", it.server
                            ),
                            "timeStamp", it.timeStamp
                        ),
                        "ttl", it.ttl
                    )
                    if (null != json && json.length() > 0) {
                        jsr.put(json)
                    }
                } catch (_: Exception) {
                }
            }
            return jsr
        }
        return null
    }

}
