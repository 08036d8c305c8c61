/*
 * Keeps a list of IDownloadService listeners for one download task id and passes status changes on
 * to them. callback and update put the bean and status in a Message for a Handler on the main
 * looper, so START, RESUME, DOWNLOADING, PAUSE and DESTROY reach listeners on the main thread in
 * send order. error instead calls onError directly on the calling thread. The Builder reuses the
 * observer already registered in the Publisher for the id, adds the new service and subscribes it
 * again, so several listeners share one observer.
 */
package com.pelnoren.chunk.app.common.download.manager.observer

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.pelnoren.chunk.app.common.download.manager.DownloadManager
import com.pelnoren.chunk.app.common.download.manager.IDownloadService
import com.pelnoren.chunk.app.common.download.manager.interceptor.FileState
import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskBean
import com.pelnoren.chunk.app.utils.LogUtil

import java.util.Collections

class DownloadObserver {

    companion object {
        private const val TAG : String = "lo2"
    }

    /**
     * Stays -1 until Builder.create sets it; destroy unsubscribes whatever id is held here.
     */
    var taskId: Int = -1
    /**
     * Builder.create creates this as a synchronized list. The loops below re-read size on each
     * step and use getOrNull, so if the list shrinks during a loop, the missing entries are
     * skipped instead of throwing.
     */
    var mService: MutableList<IDownloadService>? = null
    /**
     * Only the first non-null FileState given to create is kept; Publisher runs it for
     * FILE_OPERATION.
     */
    var state: FileState? = null

    /**
     * Returning true marks every message handled. msg.obj is cast without a check, so this relies
     * on it being the DownloadTaskBean that callback or update put there.
     */
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        val taskBean = msg.obj as DownloadTaskBean
        when(msg.what){
            // CREATE, STOP and any other code are consumed without notifying listeners.
            DownloadTaskBean.Status.CREATE.value ->{
            }
            DownloadTaskBean.Status.START.value ->{
                LogUtil.d(TAG,"Download Task ${taskBean.id}:${taskBean.url} START ! priority=${taskBean.priority}")
                var i = 0
                while (i < (mService?.size?:0)) {
                    mService?.getOrNull(i)?.onStart(taskBean)
                    i++
                }
            }
            DownloadTaskBean.Status.RESUME.value ->{
                var i = 0
                while (i < (mService?.size?:0)) {
                    mService?.getOrNull(i)?.onResume(taskBean)
                    i++
                }
            }
            DownloadTaskBean.Status.DOWNLOADING.value ->{
                LogUtil.d(TAG,"Download Task ${taskBean.id}:${taskBean.url} DOWNLOADING progress=${taskBean.progress};priority=${taskBean.priority}")
                var i = 0
                while (i < (mService?.size?:0)) {
                    mService?.getOrNull(i)?.onDownloading(taskBean)
                    i++
                }
            }
            DownloadTaskBean.Status.PAUSE.value ->{
                LogUtil.d(TAG,"Download Task ${taskBean.id}:${taskBean.url} PAUSE ! priority=${taskBean.priority}")
                var i = 0
                while (i < (mService?.size?:0)) {
                    mService?.getOrNull(i)?.onPause(taskBean)
                    i++
                }
            }
            DownloadTaskBean.Status.STOP.value ->{
            }
            DownloadTaskBean.Status.DESTROY.value ->{
                LogUtil.d(TAG,"Download Task ${taskBean.id}:${taskBean.url} DESTROY ! priority=${taskBean.priority}")

                var i = 0
                while (i < (mService?.size?:0)) {
                    mService?.getOrNull(i)?.onDestroy(taskBean)
                    i++
                }

                // Unsubscribing after the listeners run means a later Builder.create for this id
                // finds nothing and builds a new observer with an empty listener list.
                destroy()
            }
            else->{
            }
        }
        true
    }

    /**
     * The send is asynchronous and holds the bean by reference, so listeners see the bean as it is
     * when the main thread handles the message, not as it was at send time.
     */
    fun callback(taskBean: DownloadTaskBean,status: DownloadTaskBean.Status){
        val msg = Message()
        msg.what = status.value
        msg.obj = taskBean
        handler.sendMessage(msg)
    }

    fun destroy(){
        DownloadManager.getInstance()?.publisher?.unSubscribe(taskId)
    }

    /**
     * Runs on the caller's thread, not through the Handler. Only ERROR and UNKNOWN_ERROR reach
     * listeners, through onError(reason); the id is used only in the log.
     */
    internal fun error(id:Int , reason:String,status: DownloadTaskBean.Status){
        when(status){
            DownloadTaskBean.Status.ERROR->{
                LogUtil.d(TAG,"id:${id};onError:${reason}")
                var i = 0
                while (i < (mService?.size?:0)) {
                    mService?.getOrNull(i)?.onError(reason)
                    i++
                }
            }
            DownloadTaskBean.Status.UNKNOWN_ERROR ->{
                LogUtil.d(TAG,"id:${id};onError:${reason}")
                var i = 0
                while (i < (mService?.size?:0)) {
                    mService?.getOrNull(i)?.onError(reason)
                    i++
                }
            }
            else ->{

            }
        }
    }

    /**
     * Does the same as callback; Publisher calls this entry point.
     */
    internal fun update(taskBean: DownloadTaskBean,status: DownloadTaskBean.Status){
        val msg = Message()
        msg.what = status.value
        msg.obj = taskBean
        handler.sendMessage(msg)
    }

    class Builder (private val taskId :Int){

        /**
         * Example: create(A) and then create(B) with id 7 give one observer whose mService is [A,
         * B], and state stays as the first non-null value given.
         */
        fun create(service:IDownloadService,state: FileState? = null):DownloadObserver{
            var observer = get()
            if(null == observer){
                observer = DownloadObserver()
            }
            with(observer){

                if(mService == null){
                    mService = Collections.synchronizedList(mutableListOf<IDownloadService>())
                }
                if(this.state == null){
                    this.state = state
                }
                this.taskId = this@Builder.taskId

                mService?.add(service)
                // Subscribing the same instance again only overwrites its own map entry for this
                // id.
                DownloadManager.getInstance()?.publisher?.subscribe(this@Builder.taskId,this)
            }
            return observer
        }

        /**
         * Null when there is no manager instance, no publisher, or no registration for this id.
         */
        fun get():DownloadObserver?{
            return DownloadManager.getInstance()?.publisher?.observers?.get(taskId)
        }
    }
}
