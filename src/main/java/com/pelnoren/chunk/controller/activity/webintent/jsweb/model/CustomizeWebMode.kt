/*
 * Serves a packaged web app from local storage by matching WebView request URLs against virtual
 * prefixes. buildWebUrl reads those prefixes, a folder prefix and a version from the launching
 * intent, and passes the page URL on. provideWebInterceptRequestManager then hands the prefixes to
 * the nested manager, so buildWebUrl has to run first. The manager maps each page or resource URL
 * to a file under SDCardConfig.WEB_STATICS_UNZIP and returns it with permissive CORS and no-cache
 * headers. extraHeaderParameter adds the package version as a request header.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.model

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceResponse

import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.controller.activity.webintent.jsweb.tools.AbsWebInterceptRequestManager
import com.pelnoren.http.HttpClientEx

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.net.URLConnection
import java.util.HashMap

/**
 * 自定义链接WebMode
 */
open class CustomizeWebMode: AbsJsBridgeWebModel() {
    /**
     * Zero when the intent lacks woa_version, which turns the version header off.
     */
    private var version = 0L //自定义本地服务的版本
    private var pageTagPrefix: String = "" //页面的虚拟url
    private var resTagPrefix: String = "" //资源虚拟url
    private var fileTagPrefix: String = "" //文件夹

    private var mHeaders: MutableMap<String,String>? = null

    private var mExtraHeaderParameter: MutableMap<String,String>? = null

    /**
     * Fetches the common HTTP headers on the first call and returns that same cached map for every
     * later URL.
     */
    override fun provideHeaders(url: String): MutableMap<String, String>? {
        if (mHeaders == null) {
            mHeaders = HttpClientEx.get().commonHeaders()
        }
        return mHeaders
    }

    /**
     * Reports the raw "url" extra first. An absent intent reports an empty string and keeps the
     * empty prefixes.
     */
    override fun buildWebUrl(intent: Intent?, context: Context?) {
        val url = if (intent != null) intent.getStringExtra("url") else ""
        callbackBuildUrlSucceed(url)
        if (intent != null) {
            // takeUnless turns a null or blank extra into null, so the elvis default covers both
            // cases.
            pageTagPrefix = intent.getStringExtra("key_1").takeUnless { it.isNullOrBlank() }
                    ?: "https://xpartylocalweb/index" //页面访问的虚拟url
            resTagPrefix = intent.getStringExtra("key_2").takeUnless { it.isNullOrBlank() }
                    ?: "https://xpartylocalweb" //页面相关资源的虚拟url
            fileTagPrefix = intent.getStringExtra("key_3").takeUnless { it.isNullOrBlank() }
                    ?: "/dist" //文件路径
            version = intent.getLongExtra("woa_version", 0L)
        }
    }

    /**
     * Builds a new manager from the current prefixes. If this runs before buildWebUrl, the page
     * prefix is still empty, and every URL then starts with it.
     */
    override fun provideWebInterceptRequestManager(): AbsWebInterceptRequestManager? {
        return WebInterceptRequestManager(pageTagPrefix,resTagPrefix,fileTagPrefix)
    }



    /**
     * Built once and cached, so a later change to version does not reach the map. A version of 0
     * or less means no extra header.
     */
    override fun extraHeaderParameter(): MutableMap<String, String>? {
        if (version <= 0L) {
            return null
        }
        if (mExtraHeaderParameter == null) {
            mExtraHeaderParameter = hashMapOf()
            mExtraHeaderParameter?.set("web-pkg-version", version.toString())
        }
        return mExtraHeaderParameter
    }

    /**
     * 网页资源管理器
     */
    protected class WebInterceptRequestManager
    constructor(private val pageTagPrefix: String, private val resTagPrefix: String, private val fileTagPrefix: String)
        : AbsWebInterceptRequestManager() {


        // Returns null for URLs outside both prefixes, which leaves them to the network. Missing
        // or out-of-folder files get a 404 response with no body.
        override fun shouldInterceptRequest(
                contentResolver: ContentResolver,
                url: String
        ): WebResourceResponse? {

            val turn2URI = { filePath:String ->
                Uri.fromFile(File(filePath))
            }
            val turn2InputStream = { filePath:String ->
                contentResolver.openInputStream(turn2URI(filePath))
            }
            // Guesses the MIME type from the stream's leading bytes rather than from the file
            // name, and adds headers that allow any origin, method and credentials.
            val buildWebResourceResponse = { inputStream: InputStream? ->
                val mimeType = URLConnection.guessContentTypeFromStream(inputStream)
                val headers = HashMap<String,String>()
                headers["Access-Control-Allow-Origin"] = "*"
                headers["Access-Control-Allow-Methods"] = "*"
                headers["Access-Control-Allow-Credentials"] = "true"
                headers["Access-Control-Allow-Headers"] = "authorize-token,x-http-method-override,cli-os,app-version,cli-app,cli-app-pkg,cli-app-lang,app-channel,cli-uniqid,web-agent,x-api-test"
                headers["Cache-Control"] = "no-cache"
                val webResourceResponse = WebResourceResponse(mimeType, "UTF-8", inputStream)
                webResourceResponse.responseHeaders = headers
                webResourceResponse
            }
            try {
                // The page check must come first. With the defaults, the page prefix itself starts
                // with the resource prefix, so it would otherwise match the resource branch.
                when {
                    url.startsWith(pageTagPrefix) -> {
                        // Any URL that starts with the page prefix, query strings included, maps
                        // to the single index.html.
                        val filePath = SDCardConfig.WEB_STATICS_UNZIP + "$fileTagPrefix/index.html" //定义的本地指定index页面
                        val file = File(filePath)
                        if (!file.exists()) {
                            return WebResourceResponse("", "UTF-8", 404, "ok", null, null)
                        }
                        val inputStream = turn2InputStream(filePath)
                        return buildWebResourceResponse(inputStream)
                    }
                    url.startsWith(resTagPrefix) -> {//匹配资源请求
                        // replace removes every occurrence of the prefix. For example, resource
                        // prefix + "/js/a.js" gives "/js/a.js", and the file becomes
                        // WEB_STATICS_UNZIP + folder prefix + "/js/a.js".
                        val resPath = url.replace(resTagPrefix,"") //请求资源路径
                        val filePath = SDCardConfig.WEB_STATICS_UNZIP + "$fileTagPrefix$resPath" //定义的本地资源路径
                        val resFile = File(filePath)
                        val baseDir = File(SDCardConfig.WEB_STATICS_UNZIP + fileTagPrefix)
                        // Rejects paths such as "/../x" that resolve outside the unzipped folder.
                        if (!isInsideDir(baseDir, resFile) || !resFile.exists()) {
                            return WebResourceResponse("", "UTF-8", 404, "ok", null, null)
                        }
                        val inputStream: InputStream? = turn2InputStream(filePath)
                        return buildWebResourceResponse(inputStream)
                    }
                    else -> {
                        return null
                    }
                }
            }catch (exception:FileNotFoundException) {
                throw RuntimeException(exception)
            }catch (ioException:IOException) {
                throw RuntimeException(ioException)
            }
        }

        // Compares canonical paths, which resolve ".." segments and symbolic links. The folder
        // itself counts as inside.
        private fun isInsideDir(baseDir: File, file: File): Boolean {
            val basePath = baseDir.canonicalPath
            val filePath = file.canonicalPath
            // The trailing separator stops a sibling such as "/dist2" from passing as inside
            // "/dist".
            val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
            return filePath == basePath || filePath.startsWith(prefix)
        }
    }
}
