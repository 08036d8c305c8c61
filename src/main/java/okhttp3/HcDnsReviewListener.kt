package okhttp3

/**
 * Review listener bound to one target host. An exact, non-blank match calls onNoneResolve and
 * stops later listeners from running.
 */
abstract class HcDnsReviewListener(private val targetHost:String): HcDns.DnsReviewListener {

    final override fun onCheckHost(host: String?): Boolean {
        return if(!(host == null || host.isBlank() || host.isEmpty())
            && host.contentEquals(targetHost)){
            onNoneResolve(targetHost)
            true
        } else {
            false
        }
    }

    /**
     * 检查的 host 与目标域名一致时回调
     * @param host
     */
    abstract fun onNoneResolve(host:String)

}
