/*
 * Collects details of X.509 certificate chains seen by a custom trust manager and sends them
 * through LogApi, either as DEVELOP events or attached to error reports. report(certs, authType)
 * hands the chain to a background serial task, where innerReport turns each certificate into an
 * XCertInfo through analysis and tryOpenSSLCertPubKeyExtra and serializes them to JSON. A chain is
 * logged only the first time its leaf's id is seen. The map of seen ids lives in the single
 * instance returned by ins(). The exception overload builds the same certificate list on the
 * calling thread and never consults that map.
 */
package com.pelnoren.chunk.app.tools.http.tls

import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.utils.HashUtils
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONObject
import party.xlog.android.sdk.LogApi
import java.security.PublicKey
import java.security.cert.X509Certificate
import java.security.interfaces.RSAPublicKey
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 自定义TrustManager 后的 证书信息采集
 */
class TrustManagerRep {

    /**
     * Base key description holding only the algorithm name; it is used for any key whose algorithm
     * name does not mention RSA.
     */
    open class XKey(private val algorithm: String) {
        open fun toJson(): JSONObject {
            return JSONObject().also {
                it.put("algorithm", algorithm)
            }
        }
    }

    /**
     * RSA key details; the fields stay null when the algorithm mentions RSA but the key is not an
     * RSAPublicKey, and null fields are left out of the JSON.
     */
    class XRsaKey(algorithm: String) : XKey(algorithm) {
        var bit: Int? = null
        var modulus: String? = null
        var exponent: Long? = null

        override fun toJson(): JSONObject {
            return super.toJson().apply {
                bit?.let { this.put("bit", it) }
                exponent?.let { this.put("exponent", it) }
                modulus?.let { this.put("modulus", it) }
            }
        }
    }

    /**
     * Mutable holder filled step by step by analysis; any field left null by a failure there is
     * omitted from toJson.
     */
    class XCertInfo(val version: Int, val type: String) {
        var subject: String? = null
        var serialNumber: String? = null
        var issuer: String? = null
        var beforeTime: String? = null
        var afterTime: String? = null
        var before : Long? = null
        var after: Long? = null
        var issuerDNName: String? = null
        var publicKey: XKey? = null

        /**
         * @param onlyBase 为true 只包含基本信息
         */
        @JvmOverloads
        fun toJson(onlyBase: Boolean = false): JSONObject {
            // Base fields are written first so that onlyBase can return early, leaving out the
            // epoch timestamps and the public key.
            return JSONObject().also {
                it.put("ver", version)
                it.put("type", type)
                subject?.let { s -> it.put("subject", s) }
                serialNumber?.let { n -> it.put("serialNum", n) }
                issuer?.let { i -> it.put("issuer", i) }
                issuerDNName?.let { i -> it.put("issuerDNName", i) }
                afterTime?.let { i -> it.put("afterTime", i) }
                beforeTime?.let { i -> it.put("beforeTime", i) }
                if (onlyBase) {
                    return it
                }
                after?.let { i -> it.put("after", i) }
                before?.let { i -> it.put("before", i) }
                publicKey?.let { i -> it.put("publicKey", i.toJson()) }
            }
        }

        /**
         * Builds a dedup id from subject, validity, issuer, serial and RSA modulus, with null
         * parts adding "" or 0. The MD5 string from HashUtils is reduced to its Int hashCode, so
         * two different certificates can share an id.
         */
        fun getInnerSpecialId(): Int  {
            val str = StringBuilder()
            str.append(subject ?: "")
            str.append(after ?: 0L)
            str.append(before ?: 0L)
            str.append(issuer ?: "")
            str.append(serialNumber ?: "")
            publicKey?.let {
                if (it is XRsaKey) {
                    str.append(it.modulus ?: "")
                }
            }
            val hashInt = HashUtils().md5String(str.toString()).hashCode()
            str.clear()
            return hashInt
        }
    }

    /**
     * Ids already logged, mapped to when they were first logged. Entries are never removed, so
     * each id is logged at most once per instance.
     */
    private val map = java.util.concurrent.ConcurrentHashMap<Int, Long>(50)

    /**
     * A null or empty chain returns at once; throwables inside the background task are caught and
     * printed.
     */
    fun report(certs: Array<X509Certificate>?, authType: String?) {
        certs ?: return
        if (certs.isEmpty()) {
            return
        }
        Task(0) { _, _, _ ->
            try {
                innerReport(certs, authType)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }.postToBackgroundSerial()
    }

    /**
     * Logs a fixed "match" SSL event carrying the given target; any failure while building or
     * logging it is swallowed.
     */
    fun report(v: String?) {
        v ?: return
        try {
            val json = JSONObject().apply {
                put("target", v)
                put("type", "match")
                put("name", "SSL")
            }
            LogApi.ins().log(party.xlog.android.sdk.Event.DEVELOP, json)
        } catch (t: Throwable) {
        }
    }

    private fun innerReport(certs: Array<X509Certificate>, authType: String?) {
        val json = JSONObject()
        val certsJson = JSONArray()
        authType?.let {
            if (it.isNotBlank()) {
                json.put("authType", it)
            }
        }
        var firstCert: XCertInfo? = null
        var innerSpecialId = 0
        certs.indices.forEach {
            val info = analysis(certs[it])
            info?.let {  certInfo->
                if (it == 0 && firstCert == null) {
                    firstCert = certInfo
                    innerSpecialId = certInfo.getInnerSpecialId()
                }
                certsJson.put(certInfo.toJson())
            }
        }

        // This also drops a chain whose id happens to hash to 0.
        if (innerSpecialId == 0) {
            return
        }
        if (certsJson.length() > 0) {
            json.put("type", "info")
            json.put("name", "SSL")
            json.put("certs", certsJson)
        }
        // 同一证书只上报一次
        if (map[innerSpecialId] != null) {
            return
        }
        // The id is recorded before logging, so a later report of the same leaf returns at the
        // check above.
        map[innerSpecialId] = System.currentTimeMillis()
        if (json.length() > 0) {
            LogApi.ins().log(party.xlog.android.sdk.Event.DEVELOP, json)
        }
    }

    /**
     * A failure in the constructor yields null; later failures are swallowed and keep whatever
     * fields were already set.
     */
    private fun analysis(cert: X509Certificate): XCertInfo? {
        val certInfo = try {
            XCertInfo(cert.version, cert.type ?: "")
        } catch (t: Throwable) {
            return null
        }
        try {
            // BigInteger.toByteArray gives two's-complement bytes, so a serial whose top bit is
            // set gains a leading zero byte in the hex.
            cert.serialNumber?.toByteArray()?.let {
                certInfo.serialNumber = HashUtils().toHexFormatString(it)
            }
            cert.subjectDN?.let {
                certInfo.subject = it.name
            }
            // The pattern prints the device's default time zone offset, e.g. "2030-01-01
            // 00:00:00+0000" on a UTC device.
            val ft = SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.ENGLISH)
            cert.issuerDN?.let {
                certInfo.issuer = it.name
            }
            // issuer and issuerDNName both receive the same issuerDN name.
            cert.issuerDN?.let {
                certInfo.issuerDNName = it.name
            }
            cert.notAfter?.let {
                certInfo.after = it.time
                certInfo.afterTime = ft.format(it)
            }
            cert.notBefore?.let {
                certInfo.before = it.time
                certInfo.beforeTime = ft.format(it)
            }
            certInfo.publicKey = tryOpenSSLCertPubKeyExtra(cert, cert.javaClass)
        } catch (t: Throwable) {
        }
        return certInfo
    }

    /**
     * The key is read through a reflective call to getPublicKey on the runtime class. The
     * algorithm match ignores case, so "RSA" matches "rsa".
     */
    private fun tryOpenSSLCertPubKeyExtra(cert: X509Certificate, cls: Class<X509Certificate>): XKey? {
        return try {
            val publicKey = cls.getMethod("getPublicKey").invoke(cert)
            if (publicKey !is PublicKey) {
                return null
            }
            val algorithm = publicKey.algorithm ?: ""

            if (algorithm.contains("rsa", true)) {
                val rsaKey = XRsaKey(algorithm)
                if (publicKey is RSAPublicKey) {
                    publicKey.modulus.also {
                        // For a 2048-bit key, bit is 2048, while the hex modulus usually has 257
                        // bytes because toByteArray adds a sign byte.
                        rsaKey.bit = it.bitLength()
                        rsaKey.modulus = HashUtils().toHexFormatString(it.toByteArray())
                    }
                    // For example, the usual exponent 65537 is stored as is; toLong keeps only the
                    // low 64 bits of a larger exponent.
                    rsaKey.exponent = publicKey.publicExponent.toLong()
                }
                return rsaKey
            }

            return XKey(algorithm)
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * Only non-blank optional strings go into extra. Certificates are analysed synchronously and
     * are not checked against the map.
     */
    @JvmOverloads
    fun report(
        e: Exception, certList:
        Array<X509Certificate>?,
        authType: String?,
        opt: String?,
        newMsg: String? = null
    ) {
        val extra = HashMap<String, Any>()
        authType?.let {
            if (it.isNotBlank()) {
                extra["authType"] = it
            }
        }
        opt?.let {
            if (it.isNotBlank()) {
                extra["opt"] = it
            }
        }
        newMsg?.let {
            if (it.isNotBlank()) {
                extra["xMsg"] = it
            }
        }

        val certsJson = JSONArray()
        var firstCert: XCertInfo? = null
        certList?.indices?.forEach {
            val info = analysis(certList[it])
            info?.let {  certInfo->
                if (it == 0 && firstCert == null) {
                    firstCert = certInfo
                }
                certsJson.put(certInfo.toJson())
            }
        }
        if (certsJson.length() > 0) {
            extra["certs"] = certsJson
        }
        // The certificate list is attached only if at least one certificate was analysed.
        LogApi.ins().report(e, "SSL", extra)
    }

    companion object {
        /**
         * Eagerly created instance, so every caller of ins() shares one dedup map.
         */
        private val instance = TrustManagerRep()

        @JvmStatic
        fun ins(): TrustManagerRep = instance
    }
}
