/*
 * Plays a chat emote on an SVGAImageView: display looks up the emote's config through
 * ResConfLoadProxy, fetches its files through EmoteResManager, loads the result image with
 * ImageLoader when one is named, then decodes the .svga and plays it once. When a result image
 * exists, it replaces the last frame after the animation, and a Task later hides the view after
 * the message's duration; without one, the view is hidden as soon as the animation finishes. One
 * isCanceled flag and one mTask are shared by every display call on the same loader, and each
 * async step checks the flag, so cancel stops any step still pending.
 */
package com.pelnoren.chunk.model.emotes

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.cosplay.info.EmoteInfo
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListenerComplete
import com.pelnoren.chunk.app.tools.hint.animation.ResConfLoadProxy
import com.pelnoren.chunk.app.tools.other.ResConfManager
import com.pelnoren.chunk.app.utils.LogUtil
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.io.File

class EmoteLoader {
    /**
     * Hide task for the result image now shown; it is created only when a result bitmap exists and
     * is cancelled and cleared by cancel.
     */
    private var mTask: Task? = null
    /**
     * Set by cancel and cleared again by display and initEffect; each async callback returns early
     * while it is true, so a late callback after cancel neither shows nor plays anything.
     */
    private var isCanceled: Boolean = false
    /**
     * Runs when the hide task fires: the first object in objs is made GONE if it is a View;
     * initEffect builds the task with effectView, so this is what hides the result image.
     */
    private val countTimeHandler = ITaskHandler { msgType, resultCode, objs ->
        LogUtil.d("EmoteLoader", "task=" + mTask)
        val width = objs.getOrNull(0)
        if (width is View) {
            width.visibility = View.GONE
        }
    }

    /**
     * Nothing plays when effectView is null, when no config is found for emoteId, or when the
     * .svga file is missing. If the message names a result file that is not found, nothing plays
     * either; with a blank result file name the animation plays on its own.
     */
    fun display(context: Context, effectView: SVGAImageView?, emoteInfo: VoiceRoomChatEmoteMessage, callBack: IEmoteLoadListener?) {
        if (effectView == null) {
            return
        }
        isCanceled = false
        ResConfLoadProxy().getResConf(context, emoteInfo.emoteId,
                ResConfManager.Internal.Type.EMOTE, object : ResConfLoadProxy.IConfCallback<EmoteInfo> {
            override fun onConfResult(info: EmoteInfo?) {
                if (info == null) {
                    return
                }
                // The literal "im" is passed as the reason argument; the result file name lets
                // EmoteResManager look for that file in the resource's results folder.
                EmoteResManager().getEmoteRes(info, emoteInfo.resultFileName,
                        object : EmoteResManager.ILoadEmoteResListener {
                            override fun onFileResult(svga: File?, result: File?) {
                                if (isCanceled) {
                                    return
                                }
                                if (svga != null) {
                                    val resultFileName = emoteInfo.resultFileName
                                    if (!resultFileName.isNullOrBlank()) {
                                        if (result != null) {
                                            //  说明 结果图浏览是有的
                                            initResultImage(context, emoteInfo, effectView, svga, result, callBack)
                                        }
                                    } else {
                                        //表情浏览图没有
                                        initEffect(context, emoteInfo, effectView, svga, null, callBack)
                                    }
                                }
                            }
                        }, "im")
            }
        })
    }

    /**
     * Besides hiding the view and stopping playback with clearing, this drops the pending hide
     * task and the animation callback, and marks the whole loader cancelled so that its in-flight
     * loads stop at their next check.
     */
    fun cancel(effectView: SVGAImageView?) {
        if (effectView == null) {
            return
        }
        LogUtil.d("EmoteLoader", "effectView:" + effectView.id + " cancel start task=" + mTask)
        effectView.visibility = View.GONE
        mTask?.cancel()
        mTask = null
        isCanceled = true
        effectView.callback = null
        effectView.stopAnimation(true, true)
        LogUtil.d("EmoteLoader", "effectView:" + effectView.id + " cancel end")
    }

    private fun initResultImage(context: Context, emoteInfo: VoiceRoomChatEmoteMessage,
                                effectView: SVGAImageView, svga: File, result: File, callBack: IEmoteLoadListener?) {
        // The result file is decoded to a bitmap without a target view; the effect starts only
        // once the bitmap is ready, so if the image fails to load, no animation plays.
        ImageLoader.ins().displayImage(ImageDownloader.Scheme.FILE.wrap(result.absolutePath),
                ImageLoader.ins().buildNoneViewImageAware(),
                object : ImageLoadingListenerComplete() {
                    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                        if (isCanceled) {
                            return
                        }
                        if (loadedImage != null) {
                            initEffect(context, emoteInfo, effectView, svga, loadedImage, callBack)
                        }
                    }
                })
    }

    private fun initEffect(context: Context, emoteInfo: VoiceRoomChatEmoteMessage,
                           effectView: SVGAImageView, svga: File, loadedImage: Bitmap?, callBack: IEmoteLoadListener?) {
        // The shared parser is initialised with the context before each decode.
        val parser = SVGAParser.shareParser()
        parser.init(context)
        parser.decodeFromFile(svga, object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                if (isCanceled) {
                    return
                }
                LogUtil.d("EmoteLoader", "svga转换完成 svga:" + svga.name)
                // With no callBack the emote always plays; otherwise onUserIsInWheat(userId)
                // decides, and false skips playback without changing the view.
                val onUserIsInWheat = callBack?.onUserIsInWheat(emoteInfo.userId) ?: true
                if (onUserIsInWheat) {
                    // Clears any emote still playing on this view and its hide task before a new
                    // one starts; isCanceled is cleared again right after so other displays still
                    // loading on this loader are not dropped.
                    cancel(effectView)
                    isCanceled = false
                    if (loadedImage != null) {
                        // Example: with a bitmap and a duration of 3000, onFinished shows the
                        // bitmap and posts this task with 3000, after which countTimeHandler hides
                        // effectView.
                        mTask = Task(MSG_LOAD_RESULT_SUCCESS, countTimeHandler, effectView)
                    }
                    effectView.callback = object : SVGACallback {
                        override fun onFinished() {
                            LogUtil.d("EmoteLoader", "onFinished effectView:" + effectView.id
                                    + " svga:" + svga.name + " task:" + mTask)
                            // Clearing first drops the last animation frame so only the result
                            // image stays on the view until the hide task fires.
                            if (loadedImage != null) {
                                effectView.clear()
                                effectView.setImageBitmap(loadedImage)
                                mTask?.postToUI(emoteInfo.duration.toLong())
                            } else {
                                effectView.visibility = View.GONE
                            }
                        }

                        override fun onPause() {
                        }

                        override fun onRepeat() {
                        }

                        override fun onStep(frame: Int, percentage: Double) {
                        }
                    }
                    // A single loop means onFinished runs once per display, so the result image or
                    // the hide happens only once.
                    effectView.loops = 1
                    effectView.visibility = View.VISIBLE
                    effectView.videoItem = videoItem
                    effectView.startAnimation()
                }
            }

            // A decode error is only logged; the view is left as it was and callBack is not told.
            override fun onError() {
                LogUtil.e("EmoteLoader", "svga转换错误")
            }
        })
    }


    /**
     * Queried once per decoded animation, just before playback starts.
     */
    interface IEmoteLoadListener {
        /**
         * 用户是否在麦上
         */
        fun onUserIsInWheat(userId: Int): Boolean
    }

    companion object {
        private const val MSG_LOAD_RESULT_SUCCESS = 1

    }
}
