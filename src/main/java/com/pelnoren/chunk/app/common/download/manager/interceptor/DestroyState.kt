/*
 * Removes a task's database row by id after logging its id, priority and url; unlike the other
 * states, nothing is published or dispatched.
 */
package com.pelnoren.chunk.app.common.download.manager.interceptor

import com.pelnoren.chunk.app.common.download.manager.db.DownloadDaoManager
import com.pelnoren.chunk.app.common.download.manager.task.DownloadTaskBean
import com.pelnoren.chunk.app.utils.LogUtil

class DestroyState : State {

    override fun execute(taskBean: DownloadTaskBean) {
        LogUtil.d("lo2","id:${taskBean.id};priority=${taskBean.priority};Destroy:${taskBean.url}")
        DownloadDaoManager.deleteById(taskBean.id)

    }
}
