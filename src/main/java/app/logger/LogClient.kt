/*
 * Base for the logging client. The full constructor sets up DeviceInfo, persistence, the option
 * copy, a task queue with its worker thread, the client state, the message dispatcher, the HTTP
 * client and the cached user id, in that order. Options live in a companion field shared by all
 * instances, so each construction replaces the options that earlier instances see. Events reach
 * the dispatcher through trackEventInternal, which does nothing after the no-argument constructor
 * because no dispatcher exists then.
 */
package app.logger

import android.content.Context
import app.device.AppInfoUtils
import app.log.LogRepository
import org.json.JSONObject
import party.xlog.android.sdk.LogApi
import party.xlog.android.sdk.LogApiOption
import party.xlog.android.sdk.data.persistent.PersistentLoader
import java.util.concurrent.locks.ReentrantLock

abstract class LogClient : LogSink {

    companion object {
        private val instances = HashMap<Context, LogApi>()
        @JvmStatic
        fun getInstances(): HashMap<Context, LogApi> {
            return instances
        }

        /**
         * Shared across instances; the constructor writes it, and initialize fills it with
         * defaults when it is still null.
         */
        private var mConfigOptions: LogApiOption? = null
        @JvmStatic
        fun getConfigOptions(): LogApiOption?{
            return mConfigOptions
        }
    }

    constructor() {
        appContext = null
    }
    constructor(appContext: Context, option: LogApiOption) {
        val app = appContext
        this.appContext = app
        val appPackageName = app.packageName
        val fetchTime = option.timeGenerator
        val appEnvironment = option.environment
        // Runs before the dispatcher is created, so device fields and the time source are set up
        // before this client can enqueue events.
        DeviceInfo.init(app, fetchTime, appEnvironment)
        PersistentLoader.initialize(app)
        mConfigOptions = option.clone()
        taskManager = TaskQueue.getOrCreate()
        val flushWorker:TaskQueue.QueueWorker = TaskQueue.QueueWorker()
        this.flushWorker = flushWorker
        // The worker runs on its own thread named "laTQ" and is started before initialize and
        // before the dispatcher exists.
        Thread(flushWorker, "laTQ").start()
        // 初始化客户端状态
        initialize(option.serverUrl.orEmpty(), appPackageName)
        // Requires the concrete subclass to be a LogApi, because this is cast to LogApi to create
        // the dispatcher.
        eventDispatcher = MessageManager.getOrCreate(appContext, this as LogApi)
        // TLS options are applied only while HttpClientProvider reports it is not initialized, so
        // a later client's TLS options are not used once it is.
        if (!HttpClientProvider.isInitialized) {
            val configBuilder: ConfigBuilder = ConfigBuilder().withHostnameVerifier(option.hostnameVerifier2)
                .withSslSocketFactory(option.sslSocketFactory2)
                .withTrustManager(option.trustManager2)
            HttpClientProvider.init(configBuilder)
        }
        // Loaded after initialize has called LogRepository.init, which the repository needs before
        // it is read.
        val userId = LogRepository.getInstance().getUserId()
        this.userId = userId
    }

    private val lock = ReentrantLock()
    private val appContext: Context?

    private var flushWorker: TaskQueue.QueueWorker? = null
    private var configured = false

    open val version:String
        get() {
            return "0.1.8"
        }
    private var eventDispatcher: MessageManager? = null
    @Volatile
    private var userId: String=""

    private var mainProcess = false
    private var serverUrl: String? = null
    var taskManager:TaskQueue?= null

    fun setUserId(userId: String){
        this.userId = userId
    }

    fun getStoredUserId(): String{
        return userId
    }

    fun isConfigured(): Boolean{
        return configured
    }

    fun getLock():ReentrantLock{
        return lock
    }

    /**
     * Read from the shared options on each access, so it reflects the most recently stored options
     * and is empty when none exist.
     */
    open val appKey:String get() {
        val laAppKey = mConfigOptions?.let { option ->
            option.appKey
        } ?: ""
        return laAppKey
    }
    fun getContext():Context?{
        return appContext
    }
    fun getOption():LogApiOption?{
        return mConfigOptions
    }

    fun getServerUrl():String{
        return serverUrl.orEmpty()
    }

    open fun onInitialized() {
    }

    /**
     * 获取当前userId
     *
     * 在任何线程中都返回缓存的userId
     */
    open fun getUserId():String{

        // Every thread, the logging worker included, gets the cached volatile copy, which
        // setUserId keeps current.
        return userId
    }

    internal open val isWriteLocalLog:Boolean get() {
        return false
    }

    fun isMainProcess():Boolean{
        return mainProcess
    }

    fun setMainProcess(mainProcess: Boolean){
        this.mainProcess = mainProcess
    }

    fun trackEventInternal(type: TrackType, json: JSONObject?){
        eventDispatcher?.enqueue(type, json)
    }

    /**
     * configured records whether options existed before this call; without them a default option
     * set is built from serverUrl alone.
     */
    fun initialize(serverUrl: String, appPackageName: String) {
        val appInfoUtils = AppInfoUtils
        val appInfoPair = appInfoUtils.getMetaData(appContext)
        if (mConfigOptions == null){
            configured = false
            mConfigOptions = LogApiOption.Builder(serverUrl).build()
        }else{
            configured = true
        }
        LogRepository.init(appContext)
        // A false logEnabled defers to the EnableLogging meta-data flag, which counts as true when
        // it is absent.
        if (mConfigOptions != null && mConfigOptions!!.logEnabled){
            enable(true)
        }else{
            enable(appInfoPair.getBoolean("party.xlog.android.sdk.EnableLogging", true))
        }
        this.serverUrl = serverUrl
        if (mConfigOptions != null) {
            // Zero means unset: flush interval and bulk size come from meta-data with defaults of
            // 10000 and 10, and storage becomes 32 MiB, which is 33554432 bytes.
            if (mConfigOptions!!.flushInterval == 0L) {
                mConfigOptions!!.flushInterval =
                    appInfoPair.getLong("party.xlog.android.sdk.FlushInterval", 10000)
            }
            if (mConfigOptions!!.bulkSize == 0L) {
                mConfigOptions!!.bulkSize = appInfoPair.getLong("party.xlog.android.sdk.FlushBulkSize",10)
            }
            if (mConfigOptions!!.maxStorageBytes == 0L){
                mConfigOptions!!.maxStorageBytes = 32L * 1024 * 1024
            }
        }

        // mainProcess comes from comparing the MainProcessName meta-data value with the current
        // process through AppInfoUtils.
        mainProcess =
            appInfoUtils.isMainProcess(appContext, appInfoPair.getString("party.xlog.android.sdk.MainProcessName"))
    }
}
