/*
 * Holds one download task's stored fields and runtime results, and orders tasks so that higher
 * priority values come first. setExt packs optional proxy, protocol, ip and route values into the
 * downloadExt JSON string. getExtPramsMap reads that string back into a flat map and can add size
 * and progress.
 */
package com.pelnoren.chunk.app.common.download.manager.task

import com.pelnoren.chunk.analysis.BuglyManager
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * total defaults to -1, which makes getExtPramsMap leave out size and progress.
 */
data class DownloadTaskBean(
    var id: Int,
    var resId: String,
    var timestamp: Long,
    var url: String,
    var fileName: String,
    var path: String,
    var status: Status,
    var priority: Int,
    var hash: String,
    var support: Short,
    var total: Long = -1,
    var progress: Long,
    var expiration: Long,
    var downloadType: String,
    var downloadReason: String,
    var downloadExt: String = "",
    var statusCode: Int = 0

) : Comparable<DownloadTaskBean> {
    /**
     * These fields are not constructor parameters, so the data-class equals, hashCode, copy and
     * toString ignore them.
     */
    var downloadTimestamp: Long = 0
    var resultFile: File? = null
    var failReason: String? = null


    override fun compareTo(other: DownloadTaskBean): Int {
        // Sorts by descending priority: with priorities 10 and 100, the 10 task compares as 90, so
        // the 100 task sorts before it.
        return other.priority - priority
    }

    enum class Status constructor(val value: Int) {
        CREATE(0x01),
        START(0x02),
        RESUME(0x03),
        DOWNLOADING(0x04),
        PAUSE(0x05),
        STOP(0x06),
        DESTROY(0x07),
        ERROR(0x08),
        UNKNOWN_ERROR(0x09),
        FILE_OPERATION(0x0a)
    }

    interface FailReason {
        companion object {
            const val SQL_ERROR_REASON: String = "Database Write Error"
            const val DISK_SPACE_NONE: String = "No Space On Disk"
            const val TASK_QUERY_NONE: String = "Task Query None"
            const val TASK_STATE_NONE: String = "Task State None"
            const val FILE_OPERATION: String = "File Operation Error"
            const val DOWNLOAD: String = "Download failed!"
        }

    }


    /**
     * Recomputed on each read, so it follows later changes to path or fileName.
     */
    val file: File
        get() = File(path, fileName)

    @Throws(JSONException::class)
    fun setExt(
        proxy: String?,
        protocol: String?,
        ip: String?,
        route: String?
    ) {
        // Only non-blank arguments become keys, and the result replaces downloadExt entirely,
        // dropping values from any earlier call.
        val json = JSONObject()
        if (!proxy.isNullOrBlank()) {
            val remoteIP: String = if (proxy.startsWith("http", true)) {
                // 去掉未解析地址的标记
                proxy.replace("/<unresolved>:", ":")
            } else {
                proxy
            }
            json.put("proxy", remoteIP)
        }
        if (!protocol.isNullOrBlank()) {
            json.put("protocol", protocol)
        }
        if (!ip.isNullOrBlank()) {
            json.put("ip", ip)
        }
        if (!route.isNullOrBlank()) {
            json.put("route", route)
        }

        downloadExt = json.toString()
    }


    fun getExtPramsMap(withTotal: Boolean = true): HashMap<String, String> {
        val hashMap = HashMap<String, String>(10)
        // A blank or unparsable downloadExt adds no extension keys; a parse failure is reported
        // and the map is still returned.
        if (downloadExt.isNotBlank()) {
            try {
                val json = JSONObject(downloadExt)
                val proxyAddress = json.optString("proxy", "")
                val netWorkStatus = json.optString("protocol", "")
                val ip = json.optString("ip", "")
                val route = json.optString("route", "")
                if (proxyAddress.isNotBlank()) {
                    hashMap["proxy"] = proxyAddress
                }
                if (netWorkStatus.isNotBlank()) {
                    hashMap["protocol"] = netWorkStatus
                }
                if (ip.isNotBlank()) {
                    hashMap["ip"] = ip
                }
                if (route.isNotBlank()) {
                    hashMap["route"] = route
                }
            } catch (e: Exception) {
                BuglyManager.report(e)
            }
        }
        if (withTotal) {
            // Both entries are added only when total is zero or more.
            if (total >= 0) {
                hashMap["size"] = total.toString()
                hashMap["progress"] = progress.toString()
            }
        }
        return hashMap
    }


}
