/*
 * Reacts to UnknownHostException reports from HcDns by resolving the failed host again through a
 * separately built DnsManager and reporting the outcome through LogApi. Reports happen only while
 * the helper app's hasLogstarDNS() is true, and at most once per host per ten minutes, tracked in
 * hostReportMap. The lookup and its report run on a background Task; when the manager could not be
 * built, a failure entry is reported at once instead.
 */
package com.pelnoren.chunk.app.tools.network

import android.content.Context

import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.AppConfig
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.qiniu.android.dns.DnsManager
import com.qiniu.android.dns.IResolver
import com.qiniu.android.dns.NetworkInfo
import com.qiniu.android.dns.Record
import com.qiniu.android.dns.dns.DnsUdpResolver
import com.qiniu.android.dns.dns.DohResolver

import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap

import okhttp3.HcDns

import org.json.JSONArray
import org.json.JSONObject

import party.xlog.android.sdk.LogApi

class HcDnsListener(val appContext: Context) : HcDns.DnsExceptionListener {
    /**
     * Maps each host to the time of its last report, on the same clock used for timing the
     * lookups.
     */
    private val hostReportMap = ConcurrentHashMap<String, Long>()

    private val interval = 10 * 60 * 1000L

    /**
     * Abroad channels get one DNS-over-HTTPS resolver and three UDP resolvers; otherwise the list
     * stays empty and the fallback below adds a single UDP resolver. Any Throwable while building
     * leaves dns null.
     */
    private val dns = try {
        val resolvers = arrayListOf<IResolver>()
        if (AppConfig.isAbroadChannel()) {
            resolvers.add(DohResolver("https://cloudflare-dns.com/dns-query"))
            resolvers.add(DnsUdpResolver("1.1.1.1"))
            resolvers.add(DnsUdpResolver("2606:4700:4700::1111"))
            resolvers.add(DnsUdpResolver("2606:4700:4700::1001"))
        }
        if (resolvers.size == 0) {
            resolvers.add(DnsUdpResolver("1.1.1.1"))
        }
        DnsManager(NetworkInfo.normal, resolvers.toTypedArray())
    } catch (e: Throwable) {
        null
    }

    override fun onLogThrowable(host: String, throwable: Throwable) {
        if (throwable is UnknownHostException) {
            val currentTimeMillis = TimeFormat.getServerTimeMillisByLocal()

            if (!HelperUtils.getHelperAppInstance().hasLogstarDNS()) {
                return
            }

            // A host with no entry reads as 0 and is always reported. Example: last report at
            // 1,000,000 ms; a failure at 1,300,000 is skipped because 300,000 is not over 600,000,
            // while one at 1,700,000 is reported.
            val cacheTime = hostReportMap[host] ?: 0L
            if (cacheTime == 0L || currentTimeMillis - cacheTime > interval) {
                // Stamped before the lookup, so the throttle holds whether the lookup later
                // succeeds or fails.
                hostReportMap[host] = currentTimeMillis
                val newDns = dns
                if (newDns != null) {
                    Task(0) { _, _, _ ->
                        val startTime = TimeFormat.getServerTimeMillisByLocal()
                        // A throwing lookup reports the original exception with dns 0 and the
                        // elapsed time, then yields null so no success report follows.
                        val records = try {
                            newDns.queryRecords(host)
                        } catch (e: Exception) {
                            val endTime = TimeFormat.getServerTimeMillisByLocal()
                            val timeCost = endTime - startTime
                            LogApi.ins().report(
                                throwable, "DNS_QUERY", hashMapOf(
                                    "host" to host,
                                    "dns" to 0,
                                    "useTime" to timeCost
                                )
                            )
                            null
                        }
                        val endTime = TimeFormat.getServerTimeMillisByLocal()
                        val timeCost = endTime - startTime
                        // A null result without an exception sends no report at all.
                        if (records != null) {
                            // Collects distinct source names joined by commas, e.g. sources 4, 4,
                            // 5 give "udp,doh"; the duplicate check is a case-insensitive
                            // substring test, and sources that map to an empty string are skipped.
                            val builder = StringBuilder()
                            records.forEach {
                                if (it != null) {
                                    val dnsType = it.source.toDnsSourceName()
                                    if (dnsType.isNotEmpty() && !builder.contains(dnsType, true)) {
                                        if (builder.isEmpty()) {
                                            builder.append(dnsType)
                                        } else {
                                            builder.append(",")
                                            builder.append(dnsType)
                                        }
                                    }
                                }
                            }
                            // dns 1 marks a lookup that returned records, against 0 on the failure
                            // paths.
                            val logMap = hashMapOf<String, Any>(
                                "host" to host,
                                "dns" to 1,
                                "records" to records.toJSONArray(),
                                "useTime" to timeCost,
                            )
                            if (builder.isNotEmpty()) {
                                logMap["dnsType"] = builder.toString()
                            }
                            LogApi.ins().report("DNS", logMap)
                        }
                    }.postToBackground()
                } else {
                    // Without a manager nothing is queried; the report carries only the host and
                    // dns 0 and is sent on the calling thread.
                    LogApi.ins().report(
                        "DNS", hashMapOf(
                            "host" to host,
                            "dns" to 0
                        )
                    )
                }
            }
        }
    }

    /**
     * Builds one JSON object per record: a null array gives an empty array, null records are
     * skipped, and a record whose fields fail to serialize is dropped rather than ending the loop.
     */
    private fun Array<out Record?>?.toJSONArray(): JSONArray {
        val array = JSONArray()
        this?.forEach {
            if (it != null) {
                val json = runCatching {
                    JSONObject().run {
                        put("type", it.type)
                        put("typeName", it.type.toDnsTypeName())
                        put("value", it.value)
                        put("source", it.source)
                        put("sourceName", it.source.toDnsSourceName())
                        put("server", it.server)
                        put("timestamp", it.timeStamp)
                        put("ttl", it.ttl)
                        this
                    }
                }.getOrNull()
                if (json != null) {
                    runCatching {
                        array.put(json)
                    }
                }
            }
        }
        return array
    }
}

// DNS record type codes
private fun Int.toDnsTypeName(): String {
    // Codes not listed give an empty string, which is still written as typeName.
    return when (this) {
        1 -> "A"
        28 -> "AAAA"
        5 -> "CNAME"
        16 -> "TXT"
        else -> ""
    }
}

// Record source codes
private fun Int.toDnsSourceName(): String {
    // Unlisted codes give an empty string, which the dnsType builder skips; code 0 maps to a
    // non-empty name and so is included.
    return when (this) {
        0 -> "unknown"
        1 -> "custom"
        2 -> "dnspodE"
        3 -> "sys"
        4 -> "udp"
        5 -> "doh"
        else -> ""
    }
}
