/*
 * Holds one DownloadObserver per task id and routes status changes to it. Each update runs the
 * FileState that StateFactory returns for the new status on the bean, then passes the bean to the
 * observer's update for delivery on the main thread. Errors go to the observer's error directly.
 * The id-based onUpdate loads the bean from the database first, while the bean-based one uses the
 * bean the caller gives.
 */
package com.pelnoren.chunk.app.common.download.manager.observer

import com.pelnoren.chunk.app.common.download.manager.db.DownloadDaoManager
import com.pelnoren.chunk.app.common.download.manager.interceptor.StateFactory
import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskBean
import com.pelnoren.chunk.app.utils.LogUtil

import java.util.concurrent.ConcurrentHashMap

class Publisher {

    /** 按任务 id 保存的观察者 */
    internal val observers: ConcurrentHashMap<Int, DownloadObserver> = ConcurrentHashMap<Int, DownloadObserver>()

    fun subscribe(taskId: Int, observer: DownloadObserver){
        observers[taskId] = observer
    }

    fun unSubscribe(taskId: Int){
        observers.remove(taskId)
    }

    /**
     * 发布自身状态变化
     * 已有数据库控制
     */
    fun onUpdate(taskId: Int, newStatus:DownloadTaskBean.Status){

        /**
         * 从数据中查询
         */
        val bean = DownloadDaoManager.queryById(taskId)

        // A missing row reports UNKNOWN_ERROR to the observer and stops the update here.
        if(bean == null){
            LogUtil.d("查询不到下载任务")
            onError(taskId,"Task Query None",DownloadTaskBean.Status.UNKNOWN_ERROR)
            return
        }

        val state = StateFactory.create(newStatus)
        // Unlike the missing-row case, this does not return: the status is still set and observers
        // are still updated, only with no state run.
        if(state == null){
            LogUtil.d("下载状态异常" + newStatus.name)
            onError(taskId,"Task State None",DownloadTaskBean.Status.UNKNOWN_ERROR)
        }

        bean.apply {
            status = newStatus
        }

        state?.execute(bean)

        // Every entry is checked, but only the entry whose key equals the bean's id matches, so at
        // most one observer is updated.
        for (item in observers) {
            if (item.key == bean.id && observers[bean.id] != null) {
                item.value.update(bean,newStatus)
            }
        }
    }

    /**
     * 发布自身状态变化
     * 不受数据库控制
     */
    fun onUpdate(taskBean: DownloadTaskBean, newStatus: DownloadTaskBean.Status) {
        // FILE_OPERATION only runs the observer's stored FileState; the bean's status is left
        // unchanged and listeners get no update.
        if (newStatus == DownloadTaskBean.Status.FILE_OPERATION) {
            observers[taskBean.id]?.let {
                it.state?.execute(taskBean)
            }
        } else {
            val state = StateFactory.create(newStatus)

            taskBean.apply {
                status = newStatus
            }

            state?.execute(taskBean)

            for (item in observers) {
                if (item.key == taskBean.id && observers[taskBean.id] != null) {
                    item.value.update(taskBean,newStatus)
                }
            }
        }
    }
    /**
     * 发布下载错误
     */
    fun onError(id:Int, reason:String,status: DownloadTaskBean.Status){

        // Nothing happens when no observer is subscribed for the id.
        for (item in observers) {
            if (item.key == id && observers[id] != null) {
                item.value.error(id,reason,status)
            }
        }
    }
}
