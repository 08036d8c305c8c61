/*
 * Holds an image chat message that starts with either a remote url or a local file path, plus a
 * pixel size, and tracks an upload of that file. It is built from JSON or from builder fields. An
 * uploader then reports through updateUploadProgress, onUploadSucceed and onUploadFailed, and each
 * event is fanned out to weakly held subscribers in a shared queue. Once an upload succeeds, the
 * url replaces the path, so later serialization writes only the url.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import com.pelnoren.chunk.app.im.message.ImageMessageUploadInterface
import com.pelnoren.chunk.app.im.message.ImageUploadSubscriber

import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

import org.json.JSONException
import org.json.JSONObject

class GroupChatImageMessage : AbsGroupChatMessage, ImageMessageUploadInterface {


    private var path: String? = null
    private var url: String? = null
    private var uploadProgress = 0
    val width: Int
    val height: Int
    /**
     * Weak references let a subscriber be garbage-collected without unsubscribing, and
     * unsubscribeUploadState drops cleared entries. The queue's iterator is weakly consistent, so
     * entries can be removed mid-loop without a ConcurrentModificationException.
     */
    private val mSubscriberReferences = LinkedBlockingQueue<WeakReference<ImageUploadSubscriber?>>()

    fun getPath(): String? {
        return path
    }

    fun setPath(path: String?) {
        this.path = path
    }

    fun getUrl(): String? {
        return url
    }

    fun setUrl(url: String?) {
        this.url = url
    }

    /**
     * A null json throws JSONException, and so does a missing "content" object, while absent
     * fields inside it become "" or 0.
     */
    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (json != null) {
            val jo = json.getJSONObject("content")
            path = jo.optString("path")
            url = jo.optString("url")
            width = jo.optInt("width")
            height = jo.optInt("height")
        } else {
            throw JSONException("json is null")
        }
    }

    private constructor(builder: Builder) : super(builder) {
        url = builder.url
        path = builder.path
        width = builder.width
        height = builder.height
    }

    override fun getSubContentJson(): JSONObject {
        val jo = JSONObject()
        var path = this.path
        // url wins over path. With url "" and path "/a.jpg" the result holds path, width and
        // height; with both set, only url is written.
        if (!url.isNullOrEmpty()) {
            jo.put("url", url)
        } else if (!path.isNullOrEmpty()) {
            jo.put("path", this.path)
        }
        jo.put("width", width)
        jo.put("height", height)
        return jo
    }

    override fun getImageUrl(): String? {
        return url
    }

    override fun getImageFilePath(): String? {
        return path
    }

    override fun onUploadSucceed(url: String?) {
        this.url = url
        // Clearing path makes getSubContentJson and getImageFilePath report only the new url from
        // here on.
        path = null
        for (ref in mSubscriberReferences) {
            if (null == ref) {
                mSubscriberReferences.remove(ref)
                continue
            }
            val subscriber = ref.get()
            subscriber?.onUploadStateSucceed(this)
        }
    }

    override fun updateUploadProgress(progress: Int) {
        // A repeated report of the same percentage is dropped, so subscribers hear only changes.
        if (uploadProgress != progress) {
            uploadProgress = progress
            for (ref in mSubscriberReferences) {
                if (null == ref) {
                    mSubscriberReferences.remove(ref)
                    continue
                }
                val subscriber = ref.get()
                subscriber?.onUploadProgressUpdated(this, progress)
            }
        }
    }

    override fun onUploadFailed() {
        for (ref in mSubscriberReferences) {
            if (null == ref) {
                mSubscriberReferences.remove(ref)
                continue
            }
            val subscriber = ref.get()
            subscriber?.onUploadStateFailed(this)
        }
    }

    override fun getImageWidth(): Int {
        return width
    }

    override fun getImageHeight(): Int {
        return height
    }

    override fun subscribeUploadState(subscriber: ImageUploadSubscriber) {
        // The new subscriber is told the current progress at once, for example 0 before any
        // report, rather than waiting for the next change.
        mSubscriberReferences.offer(WeakReference(subscriber))
        subscriber?.onUploadProgressUpdated(this, uploadProgress)
    }

    override fun unsubscribeUploadState(subscriber: ImageUploadSubscriber) {
        for (ref in mSubscriberReferences) {
            if (null == ref) {
                mSubscriberReferences.remove(ref)
                continue
            }
            val temp = ref.get()
            // Matches by identity, and on the same pass prunes references whose subscriber has
            // been collected.
            if (null == temp || temp === subscriber) {
                mSubscriberReferences.remove(ref)
            }
        }
    }


    class Builder : AbsGroupChatMessage.Builder<GroupChatImageMessage, Builder> {
        internal val url: String?
        internal val path: String?
        internal val width: Int
        internal val height: Int

        internal constructor(message: GroupChatImageMessage) : super(message) {
            url = message.getUrl()
            path = message.getPath()
            width = message.width
            height = message.height
        }

        /**
         * true 表示 urlOrPath参数是url 否则是一个本地文件路径
         */
        constructor(isOnline: Boolean, urlOrPath: String?, width: Int, height: Int) : super(2) {
            if (isOnline) {
                url = urlOrPath
                path = null
            } else {
                url = null
                path = urlOrPath
            }
            this.width = width
            this.height = height
        }

        /**
         * Only the JSON and type are kept, and the image fields stay empty because build() parses
         * them from the JSON instead.
         */
        constructor(minVersion: Int, json: JSONObject?, type: Int) : super(type, minVersion, json) {
            url = null
            path = null
            width = 0
            height = 0
        }

        override fun build(): GroupChatImageMessage {
            // A builder holding JSON always yields the JSON-parsing constructor; otherwise the
            // builder's own url, path and size are used.
            return if (jsonObject != null) GroupChatImageMessage(minIMVersion, jsonObject) else GroupChatImageMessage(this)
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *> {
        return Builder(this)
    }

    override fun isValid(): Boolean {
        // Needs the base checks, at least one non-empty url or path, and both dimensions above
        // zero, so a JSON payload lacking "width" (read as 0) is invalid.
        return super.isValid() && !(url.isNullOrEmpty() && path.isNullOrEmpty()) && width > 0 && height > 0
    }
}
