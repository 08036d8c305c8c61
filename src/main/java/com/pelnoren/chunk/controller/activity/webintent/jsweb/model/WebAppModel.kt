/*
 * Decides whether a web app loads from a downloaded local package or online. When the intent
 * carries a positive woa_id, it looks up the package asynchronously and, if a file exists,
 * rewrites the intent's extras to point at it before the parent reads them. Otherwise it leaves
 * the intent unchanged for the parent's online handling.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.model

import android.content.Context
import android.content.Intent

import com.pelnoren.chunk.model.web.statics.WebStaticsManager

import java.io.File

/**
 * WebApp
 */
class WebAppModel : CustomizeWebMode() {
    override fun buildWebUrl(intent: Intent?, context: Context?) {
        // With no context or intent, no URL is ever reported.
        if (context == null || intent == null) return
        val id = intent.getIntExtra("woa_id",0) //本地服务ID
        //获取本地web服务文件位置
        if (id > 0) {
            WebStaticsManager().getWebStaticsRes(context,id,object :WebStaticsManager.WebAppStaticsResListener() {

                // Ensures that only the first of the two callbacks to decide actually triggers
                // loading.
                var hasCallbackWebViewLoading = false

                // A failed pre-check falls back online at once. A later file result is then
                // ignored.
                override fun onPreLocalCheckResult(id: Int, onlineUrl: String?, result: Boolean) {
                    if (!result && !hasCallbackWebViewLoading) {
                        hasCallbackWebViewLoading = true
                        //使用在线
                        buildOnlineWebUrl(intent,context)
                    }
                }

                override fun onFileResult(id: Int, name: String?, onlineUrl: String?, result: File?, noSpace:Boolean, version: Long) {
                    if (hasCallbackWebViewLoading) return
                    hasCallbackWebViewLoading = true
                    if (id > 0 && result != null && result.exists()) {
                        buildLocalWebUrl(intent,context,id,onlineUrl,result,version)
                    }else {
                        //使用在线
                        buildOnlineWebUrl(intent,context)
                    }
                }
            },"web_statics")
        }else {
            buildOnlineWebUrl(intent,context)
        }
    }

    /**
     * webappOnline
     */
    private fun buildOnlineWebUrl(intent: Intent?, context: Context?) {
        super.buildWebUrl(intent,context)
    }

    /**
     * webappLocal
     */
    private fun  buildLocalWebUrl(intent: Intent?, context: Context?,id: Int,onlineUrl:String?,file: File,version: Long) {
        if (intent == null) return
        // The intent is rewritten because the parent reads only the intent. key_1 and key_2 are
        // left unset, so their defaults apply.
        intent.putExtra("url","https://xpartylocalweb/index")
        intent.putExtra("woa_url",onlineUrl)
        // The folder prefix becomes "id/name", e.g. id 12 and file "v3" give "12/v3" under the
        // unzip root.
        intent.putExtra("key_3","$id/${file.name}")
        intent.putExtra("woa_version",version)
        super.buildWebUrl(intent,context)
    }
}
