/*
 * Builds a new download task from caller settings and fills in defaults and derived values. It
 * stores the task as a CREATE record through DownloadDaoManager and notifies the download
 * manager's dispatcher. The Builder's setters only store values; all checks and derivations happen
 * in build, which reads url, file name, hash, type and reason through private getters. build
 * returns the stored task's id, or -1 when the insert returns nothing.
 */
package com.pelnoren.chunk.app.common.download.manager.task

import android.webkit.URLUtil
import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.common.download.manager.DownloadManager
import com.pelnoren.chunk.app.common.download.manager.db.DownloadDaoManager
import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.app.utils.FileUtils

class DownloadTaskV2 private constructor(var taskBean: DownloadTaskBean) {


    class Builder {
        private var url: String? = null
        private var fileName: String? = null
        private var path: String
        private var priority: Int
        private var fileHash: String? = null
        private var type: String? = null
        private var reason: String? = null
        private var resId: String = ""

        /**
         * The defaults are the cache directory and a priority of 10 when the manager orders by
         * priority, or 100 otherwise. Creating a Builder needs a DownloadManager instance, because
         * the !! throws when getInstance returns null.
         */
        init {
            path = SDCardConfig.FILE_CACHE
            priority =
                if (DownloadManager.getInstance()!!.byPriority)
                    10
                else 100
        }

        private fun getUrl(): String? {
            // Every getter that needs the url goes through here. A missing url therefore surfaces
            // as a plain Exception at the first such call, not as a null result.
            if (url == null) throw (Exception("Have not already set an url"))

            return url
        }

        private fun getReason(): String? {
            // A null reason falls back to "normal", and in getType a null type falls back to
            // "other"; an empty string is kept as is.
            return if (reason == null) "normal" else reason
        }

        private fun getType(): String? {
            return if (type == null) "other" else type
        }

        private fun getFileName(): String? {
            // An explicit non-empty name wins. Otherwise FileUtils.splitUrl derives the name from
            // the url, and any failure there is reported and turned into an empty name, which
            // build then rejects.
            if (!fileName.isNullOrEmpty()) {
                return fileName
            }

            if (getUrl() != null) {
                try {
                    return FileUtils.splitUrl(getUrl())
                } catch (e: Exception) {
                    BuglyManager.report(
                        Exception(
                            "Please confirm if the url is valid!",
                            e
                        )
                    )
                }

                return ""
            }

            return null
        }

        private fun getFileHash(): String? {
            // Derived the same way as the file name, but an empty hash from a failed split is
            // passed on to the insert instead of being rejected.
            if (!fileHash.isNullOrEmpty()) {
                return fileHash
            }
            if (getUrl() != null) {
                var hash = ""
                try {
                    hash = FileUtils.splitUrl(getUrl())
                } catch (e: Exception) {
                    BuglyManager.report(e)
                }
                return hash
            }
            return null
        }


        /**
         * 设置下载优先级
         *
         * @param priority 优先级
         * @return Builder
         */
        fun priority(priority: Int): DownloadTaskV2.Builder {
            this.priority = priority
            return this
        }

        /**
         * 设置下载地址
         *
         * @param url 下载地址
         * @return Builder
         */
        fun url(url: String?): DownloadTaskV2.Builder {
            this.url = url
            return this
        }

        /**
         * 设置下载路径
         *
         * @param path 文件存放目录
         * @return Builder
         */
        fun path(path: String): DownloadTaskV2.Builder {
            this.path = path
            return this
        }

        /**
         * 设置文件文件名
         *
         * @param fileName 文件名
         * @return Builder
         */
        fun fileName(fileName: String): DownloadTaskV2.Builder {
            this.fileName = fileName
            return this
        }

        /**
         * 文件的哈希值,
         * 为空时由下载地址生成
         *
         * @param hash 文件哈希值
         * @return Builder
         */
        fun fileHash(hash: String): DownloadTaskV2.Builder {
            this.fileHash = hash
            return this
        }

        /**
         * 设置下载原因
         *
         * @param reason 下载原因
         * @return Builder
         */
        fun reason(reason: String?): DownloadTaskV2.Builder {
            this.reason = reason
            return this
        }

        /**
         * 下载类型
         *
         * @param type 类型
         * @return Builder
         */
        fun type(type: String?): DownloadTaskV2.Builder {
            this.type = type
            return this
        }

        /**
         * 设置资源ID
         *
         * @param resId 资源ID
         * @return Builder
         */
        fun resId(resId: String): DownloadTaskV2.Builder {
            this.resId = resId
            return this
        }

        /**
         * 构建任务
         *
         * @return 任务的ID, 当插入任务失败时 值为-1
         */
        fun build(): Int {

            //Check url is valid!
            if (!URLUtil.isNetworkUrl(getUrl()))
                // URLUtil.isNetworkUrl accepts only http and https urls; any other url fails here
                // with the type, resource id and url in the message.
                throw IllegalArgumentException("type[" + getType() + "],id[" + resId + "],url[\"" + (if (getUrl() == null) "null" else getUrl()) + "\"] is not network url")

            //Complete File name
            val fileName = getFileName()
            // A null or empty name stops the build before anything is written.
            if (fileName.isNullOrEmpty()) {
                throw IllegalArgumentException("fileName")
            }

            //Insert into DB, the long parameter keeps its default
            val bean = DownloadDaoManager.insert(
                resId, getUrl()!!, path,
                getFileName()!!, priority,
                DownloadTaskBean.Status.CREATE,
                getFileHash()!!,
                downloadType = getType()!!, downloadReason = getReason()!!
            )
            // A null bean means the insert failed, and no message is sent. Otherwise message code
            // 6 goes to the dispatcher with the new bean and CREATE status, and it is skipped
            // silently when the manager or dispatcher is null.
            if (bean != null) {
                DownloadManager.getInstance()?.dispatcher
                    ?.sendMessage(
                        6,
                        bean,
                        DownloadTaskBean.Status.CREATE
                    )
                return bean.id
            }
            return -1

        }


    }

}
